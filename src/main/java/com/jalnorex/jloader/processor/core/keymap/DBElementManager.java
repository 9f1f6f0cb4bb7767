/*
 * Fulfils the IElementManager contract without doing any work: configure, lock, unlock and save
 * return at once, and the lookup and creation methods return null whatever cluster or input is
 * given.
 */
package com.jalnorex.jloader.processor.core.keymap;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

public class DBElementManager implements IElementManager
{

  /* @see IElementManager#configure(com.jalnorex.jloader.processor.core.model.ProcessorConfiguration)
   */
  public void configure(ProcessorConfiguration config) throws JLoaderException
  {
  }

  /* @see IElementManager#lock(java.lang.String)
   */
  public void lock(String clusterId)
  {
  }

  /* @see IElementManager#unlock(java.lang.String)
   */
  public void unlock(String clusterId)
  {
  }

  /* @see IElementManager#getRootElement(java.lang.String)
   */
  public IElement getRootElement(String clusterId)
  {
    // Null is the interface's documented result for a cluster with no root element, and here it is
    // returned for every cluster.
    return null;
  }

  /* @see IElementManager#createNewElement(java.lang.String, java.lang.String)
   */
  public IElement createNewElement(String clusterId, String input)
  {
    return null;
  }

  /* @see IElementManager#findElement(java.lang.String, int)
   */
  public IElement findElement(String clusterId, int id)
  {
    // Every id is reported as not found, because null is returned unconditionally.
    return null;
  }

  /* @see IElementManager#save(java.lang.String)
   */
  public void save(String clusterId)
  {
  }

}
