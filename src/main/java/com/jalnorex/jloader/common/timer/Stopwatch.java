package com.jalnorex.jloader.common.timer;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

/**
 * Sums intervals between start and pause across samples; a sample is counted only by stop or
 * addSample, so several pauses can make one sample.
 */
public class Stopwatch
{
  //--------------------------------------------------------------------------------------------------------------------------
  // Private Member Variables
  //--------------------------------------------------------------------------------------------------------------------------

  /** Combined total of all samples */
  private long          	_totalElapsed = 0;
  
  /** Number of samples contained in the totals */
  private int           	_samples = 0;
  
  /** Indicates whether the timer is currently running */
  private boolean       	_running = false;
  
  /** The last time the timer was started */
  private long          	_lastStartTime = 0;
  
  /** The last time the timer was stopped */
  private long          	_lastStopTime = 0;

  /** The context of the timer (i.e. what it is being used to time) */
  private String 		context = null;
  
  /** The format for output */
  private DecimalFormat	decimalFormat = new DecimalFormat("###.##");

  //--------------------------------------------------------------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------------------------------------------------------------

  /**
   * Constructs a Stopwatch Timer object
   */
  public Stopwatch(String context){
	  this.context = context;
  }
  
  //--------------------------------------------------------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------------------------------------------------------

  /**
   * Sets the start time of the timer
   */
  public void start()
  {
    // Starting twice is ignored, so the first start time is kept.
    if (!_running)
    {
      _running = true;
      _lastStartTime = System.currentTimeMillis();
    }
  }

  public void pause(){
    if (_running)
    {
      _running = false;
      _lastStopTime = System.currentTimeMillis();
      // Only time spent running is added, so pause then start excludes the gap from the total.
      _totalElapsed += _lastStopTime - _lastStartTime;
    }
  }
  
  /**
   * Sets the stop time of the timer if the timer is running.
   */
  public void stop()
  {
    pause();
    // Counts a sample even when the timer was not running.
    _samples++;
  }

  /**
   * Gets the elapsed time since the timer started
   *
   * @return The elapsed time in thousandths of a second
   */
  public long elapsed()
  {
    long elapsedTime;
    if (_running)
    {
      // Gives only the current interval, not the running total of all samples.
      elapsedTime = System.currentTimeMillis() - _lastStartTime;
    }
    else
    {
      elapsedTime = _lastStopTime - _lastStartTime;
    }
    return elapsedTime;
  }

  /**
   * Resets the timer and all variables to their original state
   */
  public void reset()
  {
    _running = false;
    _samples = 0;
    _totalElapsed = 0;
    _lastStartTime = 0;
    _lastStopTime = 0;
  }

  /**
   * Gets the combined elapsed time of all of the samples
   *
   * @return The elapsed time in thousandths of a second
   */
  public long getTotalElapsed()
  {
    return _totalElapsed;
  }
  
  /**
   * Gets the average elapsed time of all of the samples
   *
   * @return The elapsed time in thousandths of a second
   */
  public double getAverageElapsed()
  {
    // With zero samples this is 0/0.0, which is NaN, or Infinity if time was added without a
    // sample.
    return ((double)_totalElapsed / _samples);
  }

  public double getSamples(){
	  return _samples;
  }

  
  //--------------------------------------------------------------------------------------------------------------------------
  // MEMBER METHODS
  //--------------------------------------------------------------------------------------------------------------------------

  public String toString() {
	  StringBuffer buffer = new StringBuffer("[ELA/SMPL/AVG/RATE]: ");
	  if(_samples>0){
		  
		  buffer.append(decimalFormat.format(this.getTotalElapsed()/1000.0));
		  buffer.append(", ");
		  buffer.append(this.getSamples());
		  buffer.append(", ");
		  buffer.append(decimalFormat.format(this.getAverageElapsed()/1000.0));
		  buffer.append(", ");
		  buffer.append(decimalFormat.format(getRate()));
		  
		  return buffer.toString();
	  }else{
		  return "No samples!";
	  }
  }
  
  public void log(Logger logger){
	  logger.info("TIMING [" + context + "] " + this.toString());
  }

  public double getRate(){
	  // NOTE: The Total Elapsed time is always in milliseconds, so we must multiply our rate by 1000 (i.e. #/sec).
	  double rate = 0.0d;
	  // The guard avoids division by zero; no elapsed time gives a rate of 0.
	  if(_totalElapsed > 0.0){
		  // For example 50 samples in 2000 ms gives 50/2000*1000 = 25 per second.
		  rate = ((double)_samples/_totalElapsed) * 1000.0;
	  }
	  return rate;
  }
  
  public void addSample() {
	  _samples++;
  }
}
