/*
 * Describes a task as a short name, a longer description and per-flight max times, plus optional
 * min times. The flight count is the length of the max-times array. The shorter constructors
 * default to no min times and a non-speed task.
 */
package meldedex;

import java.io.Serializable;

public class Task implements Serializable
{ private static final long serialVersionUID = 1L;

	private String name;
	private String longName;
	private int[] maxTimes;  // One entry per flight, 0 means no limit
	private int[] minTimes;  // Time a flight must reach to count, null when none
	private boolean speedTask;
	
	
	public Task( String name, String longName, int[] maxTimes )
	{ this( name, longName, maxTimes, null ); }
	
	public Task( String name, String longName, int[] maxTimes, int[] minTimes )
	{ this( name, longName, maxTimes, minTimes, false ); }
	
	public Task( String name, String longName, int[] maxTimes, int[] minTimes, boolean speedTask )
	{ super();
	
		this.name = name;
		this.longName = longName;
		this.maxTimes = maxTimes;
		this.minTimes = minTimes;
		this.speedTask = speedTask;
	}
	
	
	public String getName()
	{ return name; }
	
	public String getLongName()
	{ return longName; }
	
	public boolean isSpeedTask()
	{ return speedTask; }
	
	public int getFlightCount()
	{ return maxTimes.length; }
	
	public int getMaxTime( int flight )
	{ return maxTimes[flight]; }
	
	public int getMinTime( int flight )
	{ if (minTimes == null) return 0;
	  // minTimes is read for each flight below getFlightCount, so it must be at least as long as
	  // maxTimes.
	  return minTimes[flight];
	}
	
	
	@Override
	public String toString()
	{ return name; }
	
}
