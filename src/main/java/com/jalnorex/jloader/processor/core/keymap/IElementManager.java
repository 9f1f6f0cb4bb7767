package com.jalnorex.jloader.processor.core.keymap;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

/**
 * Delegate utility which loads up and manages all map related operations.
 *
 */
public interface IElementManager
{
  /**
   * Configure this element loader with given jloader properties
   *
   * @param config processor configuration
   */
  void configure(ProcessorConfiguration config) throws JLoaderException;

  /**
   * Lock the cluster for high protection operation
   *
   * @param clusterName the cluster to lock
   */
  void lock(String clusterName);

  /**
   * Unlock
   *
   * @param clusterName the cluster to unlock
   */
  void unlock(String clusterName);

  /**
   * Load up root element.
   *
   * @return root element or null if non-existent
   */
  IElement getRootElement(String clusterName);

  /**
   * Create an element in the cluster
   *
   * @return newly inserted element suitable for adding to cluster
   */
  IElement createNewElement(String clusterName, String input);

  /**
   * Find an element with the given id.
   *
   * @param clusterName name of cluster
   * @param id id of element
   * @return the element found with given id or null if not found
   */
  IElement findElement(String clusterName, int id);

  /**
   * Save the cluster back to disk (db)
   *
   * @param clusterName name of cluster
   */
  void save(String clusterName);
}
