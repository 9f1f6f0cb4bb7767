/*
 * Adds up named durations in milliseconds and reports each one as a percentage of the time elapsed
 * since a set start. toString relies on setStartTime having been called first; otherwise the start
 * stays 0 and elapsed is measured from 0.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerTimers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataHandlerTimers
  implements IDataHandlerTimers
{
  private static NumberFormat _format = new DecimalFormat ("###.##");
  
  private Map _timers = new HashMap ();
  
  private long _startTime;
  
  public void addTime (String timer, long ms)
  {
    // Repeated calls for one timer add up: adding 30 and then 20 stores 50.
    Long old = (Long) _timers.get (timer);
    if (old != null)
    {
      ms += old.longValue ();
    }
    _timers.put (timer, new Long (ms));
  }
  
  public long getTime (String timer)
  {
    long ret = 0;
    Long ms = (Long) _timers.get (timer);
    if (ms != null)
    {
      ret = ms.longValue ();
    }
    return ret;
  }
  
  public void setStartTime (long value)
  {
    _startTime = value;
  }
  
  public long getElapsedTime ()
  {
    return System.currentTimeMillis () - _startTime;
  }
  
  public String toString ()
  {
    String ret;
    long elapsed = getElapsedTime ();
    long timerSum = 0;
    ret = "Elapsed=" + elapsed + "ms";
    Iterator it = _timers.entrySet ().iterator ();
    while (it.hasNext ())
    {
      Map.Entry entry = (Map.Entry) it.next ();
      String timerName = (String) entry.getKey ();
      Long time = (Long) entry.getValue ();
      timerSum += time.longValue ();
      // Each share is time divided by elapsed, so 250 ms of 1000 ms shows as 25; an elapsed of 0
      // gives NaN or infinity.
      ret = ret + ", " + timerName + "=" + _format.format (time.longValue () / (double) elapsed * 100) + "%";
    }
    // Remainder is the elapsed time not covered by any timer; it goes negative if the timers sum
    // to more than elapsed.
    ret = ret + ", Remainder=" + _format.format ((elapsed - timerSum) / (double) elapsed * 100) + "%";
    return ret;
  }
  
}
