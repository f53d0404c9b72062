/*
 * Holds one contest's competitors, the task flown in each round and the ranking derived from them.
 * Competitors are kept in registration order, and each round's task is taken from a fixed pool
 * built in the constructor. getTaskScore turns a raw flight total into a per-mille score against
 * the best in the same group and round; Competitor uses that score to total and rank itself, and
 * calcResultList places each competitor at that rank in resultsList. Adding or removing
 * competitors and changing round tasks or the round count call setResultDirty, so the next
 * getCompetitorAtPosition rebuilds the ranking, and then notify the editor.
 */
package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Competition implements Serializable
{ private static final long serialVersionUID = 1L;

	public static ArrayList<String> groupLetters = new ArrayList<String>( Arrays.asList(new String [] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J" }) );
	
	// Transient variables, not saved to disk
	private transient MeldeDex editor;
	private transient int selectedRoundIndex;
	private transient boolean changesMade;
	/**
	 * Number of leading rounds in which anyone has flown; it is refreshed only by calcResultList,
	 * so it reflects the last ranking rebuild.
	 */
	private transient int doneRoundCount;
	
	// Saved variables
	private String competitionName;
	private ArrayList<Competitor> competitorList;  // Registration order
	private ArrayList<Competitor> resultsList;  // Position order
	private ArrayList<Task> taskList;
	private ArrayList<Task> taskPool;
	private boolean resultDirty;
	private boolean useLetterGroupNames;
	
	
	public Competition( MeldeDex editor )
	{ super();
	
		this.editor = editor;
		
		competitorList = new ArrayList<Competitor>();
		resultsList = new ArrayList<Competitor>();
		taskPool = new ArrayList<Task>();
		taskList = new ArrayList<Task>();
		resultDirty = true;
		useLetterGroupNames = true;
		
		// Times are seconds per flight, as the descriptions show (300 for 5 min); the defaults
		// below pick pool entries by index, so reordering this list changes the default rounds.
		taskPool.add( new Task("\"A\" - Last Flight", "Task \"A\" - Last flight, 5min max", new int[] {300}) );
		taskPool.add( new Task("\"B\" - Last Two, 4min", "Task \"B\" - Last two flights, 4min max", new int[] {240,240}) );
		taskPool.add( new Task("\"B\" - Last Two, 3min", "Task \"B\" - Last two flights, 3min max", new int[] {180,180}) );
		taskPool.add( new Task("\"C\" - All Up x 3", "Task \"C\" - All up, 3 flights, 3min max", new int[] {180,180,180}) );
		taskPool.add( new Task("\"C\" - All Up x 4", "Task \"C\" - All up, 4 flights, 3min max", new int[] {180,180,180,180}) );
		taskPool.add( new Task("\"C\" - All Up x 5", "Task \"C\" - All up, 5 flights, 3min max", new int[] {180,180,180,180,180}) );
		taskPool.add( new Task("\"D\" - Ladder 15sec", "Task \"D\" - Increasing times: 0:30, 0:45, 1:00, 1:15, 1:30, 1:45, 2:00", new int[] {30,45,60,75,90,105,120}, new int[] {30,45,60,75,90,105,120}) );
		taskPool.add( new Task("\"E\" - Poker", "Task \"E\" - Poker, 5 self nominated targets", new int[5]) );
		taskPool.add( new Task("\"F\" - 3 of 6", "Task \"F\" - 3 best flights 3min max, 6 launches only", new int[] {180,180,180}) );
		taskPool.add( new Task("\"G\" - 5x2min", "Task \"G\" - 5 best flights 2min max", new int[] {120,120,120,120,120}) );
		taskPool.add( new Task("\"H\" - 1,2,3,4min", "Task \"H\" - 4 best flights 1,2,3,4min max in any order", new int[] {60,120,180,240}) );
		taskPool.add( new Task("F3B Speed", "F3F/F3B type speed task", new int[1], null, true) );
		
		taskList.add( taskPool.get(0) );
		taskList.add( taskPool.get(1) );
		taskList.add( taskPool.get(3) );
		taskList.add( taskPool.get(6) );
		taskList.add( taskPool.get(7) );
		taskList.add( taskPool.get(8) );
		taskList.add( taskPool.get(9) );
		
		
		
	}
	
	public String getCompetitionName()
	{ return competitionName; }
	public void setCompetitionName( String value )
	{ competitionName = value;
	  changesMade = true;
	}
	
	
	/**
	 * Duplicates are judged by Competitor.equals, which compares names, so a competitor whose name
	 * is already registered is rejected with false.
	 */
	public boolean addCompetitor( Competitor newCompetitor )
	{ if (competitorList.contains(newCompetitor)) return false;
	
		competitorList.add( newCompetitor );
		setResultDirty();
		
		editor.fireChangeEvent();
		
		return true;
	}
	
	public void removeCompetitor( Competitor competitor )
	{ competitorList.remove( competitor );
		setResultDirty();

		editor.fireChangeEvent();
	}
	
	/**
	 * Reattaches the editor after deserialization: the transient field comes back null, and every
	 * mutator that fires a change event dereferences it.
	 */
	public void setEditor( MeldeDex editor )
	{ this.editor = editor; }
	
	
	public void setResultDirty()
	{ // Reset the results list, to indicate the list needs to be redone.
		resultDirty = true;
		// Copying competitorList keeps resultsList the same length, so calcResultList can
		// overwrite slots by index with set.
		resultsList.clear();
		resultsList.addAll( competitorList );
	}
	
	
	private void calcResultList()
	{ // Check how many rounds have done flights yet.
		// Counts rounds from round 0 up to the first round where nobody has a positive total.
		// Example: times in rounds 0 and 1, none in round 2 and some in round 3 give
		// doneRoundCount = 2.
		doneRoundCount = 0;
		boolean done = true;
		
		while (done  &&  doneRoundCount < taskList.size())
		{ boolean anyTime = false;
			for (int c = 0;  c < competitorList.size();  c++)
			{ if (getCompetitor(c).getTaskTotalTime(doneRoundCount) > 0)
				{ anyTime = true;
					break;
				}
			}
			if (anyTime)
			{ doneRoundCount++;
			} else
			{ done = false;
			}
		}
		
		// Now insert each competitor at his/her current position
		for (int c = 0;  c < competitorList.size();  c++)
		{ int pos = competitorList.get(c).getPosition();
			// Each slot is overwritten by the competitor whose 0-based position equals that index.
			// This must run after doneRoundCount is set, because getPosition scores only the done
			// rounds.
			resultsList.set( pos, competitorList.get(c) );
		}
		
		resultDirty = false;
		
	}
	
	
	public Competitor getCompetitorAtPosition( int pos )
	{ if (resultDirty) calcResultList();

		return resultsList.get(pos);
	}
	
	
	public void setSelectedRoundIndex( int selectedRoundIndex )
	{ this.selectedRoundIndex = selectedRoundIndex; }
	public int getSelectedRoundIndex()
	{ return selectedRoundIndex; }
	
	
	public Competitor getCompetitor( int index )
	{ if (index < competitorList.size())
		{ return competitorList.get(index);
		} else return null;
	}
	
	public Task getPoolTask( int index )
	{ return taskPool.get(index); }
	
	public Task getRoundTask( int roundIndex )
	{ return taskList.get(roundIndex); }
	
	public void setRoundTask( int roundIndex, Task task )
	{ taskList.set( roundIndex, task );
	  setResultDirty();
	  editor.fireChangeEvent();
	}
	
	public Task getSelectedTask()
	{ return getRoundTask(selectedRoundIndex); }
	
	
	public int getCompetitorCount()
	{ return competitorList.size(); }
	
	public int getNumberOfRounds()
	{ return taskList.size(); }
	
	public int getDoneRoundCount()
	{ return doneRoundCount; }
	
	
	public int getDiscardCount()
	{ int discardCount = (getDoneRoundCount() + 1) / 5;
	  if (getDoneRoundCount() < 5) discardCount = 0;
	  return discardCount;
	}
	
	
	public int getGroupCount( int round )
	{ int groupCount = 1;
	
		for (int c = 0;  c < competitorList.size();  c++)
		{ if (competitorList.get(c).getGroup(round) > groupCount) groupCount = competitorList.get(c).getGroup(round); 
		}
		
		return groupCount;
	}
	
	/**
	 * Scores a total as per mille of the best total in the given group and round, so that best
	 * earns 1000. Example: 240 s against a best of 300 s gives 240 * 1000 / 300 = 800. It returns
	 * 0 when nobody in the group has a time.
	 */
	public int getTaskScore( int round, int group, int totalTime )
	{ CompetitorGroup compGroup = new CompetitorGroup( this, group, round );
	
  	boolean isSpeedTask = getRoundTask(round).isSpeedTask();
  	int LARGE_INT = 99999;
  	// Lower speed times are better, so they are inverted by integer division before scaling. For
  	// example, 20 s becomes 99999/20 = 4999, and a time of 0 (no flight) stays 0.
  	if (isSpeedTask)
  	{ if (totalTime > 0)
  		{ totalTime = LARGE_INT / totalTime;
  		} else
  		{ totalTime = 0;
  		}
  	}
		
		
		// Each member's time gets the same inversion, so for a speed task the fastest member sets
		// maxTime; against a 16 s best (6249), a 20 s flight scores 4999 * 1000 / 6249 = 799.
		int maxTime = 0;
		for (int c = 0;  c < compGroup.GetCompetitorCount();  c++)
		{ int time = compGroup.GetCompetitor(c).getTaskTotalTime( round );
	  	if (isSpeedTask)
	  	{ if (time > 0)
	  		{ time = LARGE_INT / time;
	  		} else
	  		{ time = 0;
	  		}
	  	}
			if (time > maxTime) maxTime = time;
		}
		
		if (maxTime > 0)
		{ return totalTime * 1000 / maxTime;
		} else return 0;
	}

	
	public int getMaxGroupCount()
	{ int max = 0;
		for (int c = 0;  c < getNumberOfRounds();  c++)
		{ if (getGroupCount(c) > max) max = getGroupCount(c); }
		return max;
	}
	
	
	/**
	 * Maps a row of a round's score table, where each group takes a header row followed by its
	 * members; header rows give null. Example: if group 1 has 3 members, rows 0 to 3 belong to it
	 * and row 4 is the header of group 2.
	 */
	public Competitor getCompetitorInRoundScoresTable( int round, int row )
	{ int group = 1;
		int index = 0;
		while (true)
		{ CompetitorGroup compGroup = new CompetitorGroup( this, group, round );
			int rowCount = compGroup.GetCompetitorCount() + 1;
			if (row < index + rowCount)
			{ if (row == index)
				{ return null;
				} else
				{ return compGroup.GetCompetitor(row - index - 1);
				}
			}
			index += rowCount;
			group++;
		}
	}
	
	
	/**
	 * Uses the same row walk as getCompetitorInRoundScoresTable but returns the group number,
	 * header rows included, so the two walks must change together.
	 */
	public int getGroupInRound( int round, int row )
	{ int group = 1;
		int index = 0;
		while (true)
		{ CompetitorGroup compGroup = new CompetitorGroup( this, group, round );
			int rowCount = compGroup.GetCompetitorCount() + 1;
			if (row < index + rowCount)
			{ return group;
			}
			index += rowCount;
			group++;
		}
	}
	
	
	/**
	 * Growth doubles the list and then trims it: 7 tasks for 10 rounds become 14 and are cut back
	 * to 10, so the extra rounds repeat the earlier schedule with shared Task objects.
	 */
	public void setNumberOfRounds( int numRounds )
	{ if (taskList.size() < numRounds)
		{ // Duplicate current tasks, or the first pool task if there are none, until we reach the required number.
			if (taskList.isEmpty()) taskList.add( taskPool.get(0) );
			while (taskList.size() < numRounds) taskList.addAll(taskList);
		}
		while (taskList.size() > numRounds) taskList.remove(numRounds); 
	  
		// Competitor.setNumberOfRounds only appends scores, so lowering the round count leaves
		// existing later round scores in each competitor.
		for (Competitor competitor : competitorList)
	  { competitor.setNumberOfRounds(numRounds); }
	  
	  setResultDirty();
	  editor.fireChangeEvent();
	}
	
	public int getTaskPoolSize()
	{ return taskPool.size(); }
	
	public void fireChangeEvent()
	{ editor.fireChangeEvent(); }

	public boolean useLetterGroupNames()
	{ return useLetterGroupNames; }
	
	public void setUseLetterGroupNames( boolean useLetterGroupNames )
	{ this.useLetterGroupNames = useLetterGroupNames; }
	
	
	public void setChangesMade( boolean changesMade )
	{ this.changesMade = changesMade; }
	
	public boolean changesMade()
	{ return changesMade; }
	
}
