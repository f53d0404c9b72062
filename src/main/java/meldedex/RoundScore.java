package meldedex;

import java.io.Serializable;
import java.util.Arrays;

public class RoundScore implements Serializable
{ private static final long serialVersionUID = 1L;

	private Competition competition;
	private int round;
	private int group;
	private int[] times;
	
	
	/**
	 * The task only sizes the first times; the rules always come from the round's current task.
	 */
	public RoundScore( Competition competition, int round, Task task )
	{ super();
	
		this.competition = competition;
		this.round = round;
		this.group = 1;
		this.times = new int[ task.getFlightCount() ];
	}
	
	
	public void setGroup( int group )
	{ this.group = group; }
	
	public int getGroup()
	{ return group; }
	
	
	/**
	 * Truncates the time to the flight's max time, where the task has one.
	 */
	public void setTime( int flight, int seconds )
	{ int maxTime = competition.getRoundTask(round).getMaxTime(flight);
		if (maxTime > 0  &&  seconds > maxTime) seconds = maxTime;
		
		if (flight >= times.length) times = Arrays.copyOf( times, flight + 1 );
		times[flight] = seconds;
	}
	
	public int getTime( int flight )
	{ if (flight < times.length) return times[flight];
	  return 0;
	}
	
	
	/**
	 * Sums the flights of the round's task, a flight under its min time counting 0.
	 */
	public int getTotalTime()
	{ Task task = competition.getRoundTask(round);
		int total = 0;
		for (int f = 0;  f < task.getFlightCount();  f++)
		{ if (getTime(f) >= task.getMinTime(f)) total += getTime(f); }
		return total;
	}
	
}
