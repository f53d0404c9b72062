/*
 * Holds one competitor's registration details and one RoundScore per round, and derives that
 * competitor's standing from them. Round scores come from Competition.getTaskScore for the done
 * rounds only. The lowest of them are dropped as discards, using the same selection in
 * getDiscardScore, isDiscardRound and getTotalScore. getPosition ranks by total, then by discarded
 * scores best first, then by start number, comparing against every other competitor, and
 * getPercent relates the total to the best total.
 */
package meldedex;

import java.io.Serializable;
import java.util.ArrayList;

public class Competitor implements Serializable
{ private static final long serialVersionUID = 1L;	

	public final static String NAME = "Name";
	public final static String CLASS = "Class";
	public final static String COUNTRY = "Country";
	public final static String CLUB = "Club";
	public final static String INFO = "Info";
	public final static String PENALTY = "Penalty";
	public final static String FREQ1 = "Freq 1";
	public final static String FREQ2 = "Freq 2";
	public final static String FREQ3 = "Freq 3";
	public final static String MODELS = "Models";
	public final static String EMAIL = "E-mail";
	public final static String TEAM = "Team";

	
	
	private Competition competition;
	
	private String name;
	private String competitorClass;
	private String country;
	private String club;
	private String info;
	private int penalty;
	private String freq1;
	private String freq2;
	private String freq3;
	private String models;
	private String email;
	private String team;
	
	/**
	 * Holds one RoundScore per round, indexed by round; setNumberOfRounds grows it, and nothing
	 * here shortens it.
	 */
	private ArrayList<RoundScore> scores;
	
	
	public Competitor( Competition competition, String name )
	{ super();

		this.name = name;
		this.competition = competition;
		this.competitorClass = "";
		this.country = "";
		this.club = "";
		this.info = "";
		this.freq1 = "";
		this.freq2 = "";
		this.freq3 = "";
		this.models = "";
		this.email = "";
		this.team = "";
		this.scores = new ArrayList<RoundScore>();
		
		// Needs the competition's round tasks already in place, since each new RoundScore takes
		// the task of its round.
		setNumberOfRounds( competition.getNumberOfRounds() );
	}
	
	
	/**
	 * Equality is by name alone, which is what lets Competition.addCompetitor reject duplicate
	 * names.
	 */
	@Override
	public boolean equals( Object obj )
	{ if (obj instanceof Competitor)
		{ Competitor other = (Competitor)obj;
			return other.getName().equals(name);
		}

		return false;
	}
	
	
	
	public void setNumberOfRounds( int numRounds )
	{ // Only add scores for rounds not yet present
		for (int i=scores.size();  i<numRounds;  i++)
		{ scores.add( new RoundScore( competition, i, competition.getRoundTask(i) ) ); }
	}
	
	
	/**
	 * Keys are the constants above; an unknown key yields an empty string, and the penalty is
	 * returned as text.
	 */
	public String getProperty( String propName )
	{ if (propName.equals(NAME)) {
			return name;
		} else
 	  if (propName.equals(CLASS)) {
				return competitorClass;
			} else
	  if (propName.equals(COUNTRY)) {
		  return country;
		} else
	  if (propName.equals(CLUB)) {
		  return club;
		} else
	  if (propName.equals(INFO)) {
		  return info;
		} else
	  if (propName.equals(PENALTY)) {
		  return ""+penalty;
		} else
	  if (propName.equals(FREQ1)) {
		  return freq1;
		} else
	  if (propName.equals(FREQ2)) {
		  return freq2;
		} else
	  if (propName.equals(FREQ3)) {
		  return freq3;
		} else
	  if (propName.equals(MODELS)) {
		  return models;
		} else
	  if (propName.equals(EMAIL)) {
		  return email;
		} else
	  if (propName.equals(TEAM)) {
		  return team;
		} else return "";
	}
	
	/**
	 * An empty name is ignored, and a new name marks results dirty. A penalty that is not an
	 * integer throws NumberFormatException from Integer.parseInt. The keys are distinct, so at
	 * most one branch applies.
	 */
	public void setProperty( String propName, String propVal )
	{ if (propName.equals(NAME))
 	  { if (propVal.equals("")) return;
 	    name = propVal;
 	    competition.setResultDirty();
 	  }
 	  if (propName.equals(CLASS)) { competitorClass = propVal; }
	  if (propName.equals(COUNTRY)) { country = propVal; }
	  if (propName.equals(CLUB)) { club = propVal; }
	  if (propName.equals(INFO)) { info = propVal; }
	  if (propName.equals(PENALTY)) { penalty = Integer.parseInt(propVal); }
	  if (propName.equals(FREQ1)) { freq1 = propVal; }
	  if (propName.equals(FREQ2)) { freq2 = propVal; }
	  if (propName.equals(FREQ3)) { freq3 = propVal; }
	  if (propName.equals(MODELS)) { models = propVal; }
	  if (propName.equals(EMAIL)) { email = propVal; }
	  if (propName.equals(TEAM)) { team = propVal; }
	}
	
	public void setPenalty( int penalty )
	{ this.penalty = penalty; }
	
	
	public String getName()
	{ return name; }
	
	public String getCountry()
	{ return country; }
	
	public String getCompetitorClass()
	{ return competitorClass; }
	
	public String getClub()
	{ return club; }
	
	public String getInfo()
	{ return info; }
	
	public int getPenalty()
	{ return penalty; }
	
	
	public void setGroup( int taskIndex, int group )
	{ scores.get(taskIndex).setGroup(group); }
	
	public int getGroup( int taskIndex )
	{ return scores.get(taskIndex).getGroup(); }
	
	
	public void setTaskTime( int taskIndex, int timeIndex, int newTime )
	{ scores.get(taskIndex).setTime( timeIndex, newTime ); }
	
	
	public int getTaskTime( int taskIndex, int timeIndex )
	{ return scores.get(taskIndex).getTime(timeIndex); }
	
	
	public int getTaskTotalTime( int taskIndex )
	{ return scores.get(taskIndex).getTotalTime(); }
	
	
	/**
	 * The start number is the 0-based registration index, found by identity; a competitor not in
	 * the list also gets 0.
	 */
	public int getStartNumber()
	{ for (int c = 0;  c < competition.getCompetitorCount();  c++)
		{ if (competition.getCompetitor(c) == this) return c; }

	  return 0;
	}
	
	
	/**
	 * Counts the competitors ranked ahead, so the leader gets 0. Ties on total go to the higher
	 * discarded scores, compared best first, and then to the earlier start number.
	 */
	public int getPosition()
	{ int myScore = getTotalScore();
	  Competitor comp;
	  int pos = 0;
		int c;
		int score;
		for (c = 0;  c < competition.getCompetitorCount();  c++)
	  { comp = competition.getCompetitor(c);
	    if (comp != this)
	    { score = comp.getTotalScore();
	      if (score > myScore)
	      { pos++;
	      } else
	      if (score == myScore)
	      { // Compare discarded round scores, best first
	        int discardCount = competition.getDiscardCount();
	        int discardIndex = 0;
	        // With no discards, the first comparison of two zeros moves discardIndex to 1, which
	        // is past discardCount 0, so the start-number tiebreak decides.
	        while (comp.getDiscardScore(discardIndex) == getDiscardScore(discardIndex))
	        { if (++discardIndex >= discardCount) break; }
	        if (discardIndex < discardCount)
	        { // Not completely equal, are current competitor scores worse?
	          if (comp.getDiscardScore(discardIndex) > getDiscardScore(discardIndex))
	          { pos++;
	          }
	        } else
	        { // Completely equal results. Check position, as drawn.
						if (getStartNumber() > comp.getStartNumber())
				  	{ pos++;
				  	}
	        }
	      }
	    }
	  }
	  
	  return pos;
	}


	/**
	 * Example: a total of 4500 against a best total of 6000 gives 75.0; if no total is positive,
	 * the result is 0.
	 */
	public float getPercent()
	{ int myTotal = getTotalScore();
		int maxTotal = myTotal;
		for (int c = 0;  c < competition.getCompetitorCount();  c++)
		{ Competitor comp = competition.getCompetitor(c);
			if (comp != this)
			{ int tot = comp.getTotalScore();
				if (tot > maxTotal) maxTotal = tot;
			}
		}

		if (maxTotal > 0)
		{	return 100f * myTotal / maxTotal;
		} else return 0f;
	}
	
	
	/**
	 * Returns the discarded round score of rank discardIndex, best first, or 0 when discardIndex
	 * is not below discardCount.
	 */
	public int getDiscardScore( int discardIndex )
	{ int nRounds = competition.getDoneRoundCount();
		int[] roundScores = new int[ nRounds ];

		for (int i=0;  i<nRounds;  i++)
		{ roundScores[i] = competition.getTaskScore( i, this.getGroup(i), this.getTaskTotalTime(i) ); }
		
		int discardCount = competition.getDiscardCount();
		int[] discardScores = new int[ discardCount ];
		
	  if (discardIndex < discardCount)
	  { // Check the round score of the worst round, second worst, etc
    	for (int d=0;  d<discardCount;  d++)
    	{ int lowest = 1000;
    	  int lowIx = 0;
    	  for (int b=0;  b<nRounds;  b++)
    	  { if (roundScores[b] >= 0  &&  roundScores[b] <= lowest)
    	    { lowest = roundScores[b];
    	      lowIx = b;
    	    }
    	  }
    	  discardScores[d] = lowest;
    	  roundScores[lowIx] = -lowest - 1;
	    }
	    
	  	// discardScores is filled lowest first, so reading from the end returns the best discard
	  	// for index 0.
	  	return discardScores[discardCount-1 - discardIndex];
	  } else return 0;
	}
	
	
	public boolean isDiscardRound( int round )
	{ int nRounds = competition.getDoneRoundCount();
	
		// Rounds not yet done are never discarded; the marking below must match the one in
		// getTotalScore.
		if (round >= nRounds) return false;

		int[] roundScores = new int[ nRounds ];

		for (int i=0;  i<nRounds;  i++)
		{ roundScores[i] = competition.getTaskScore( i, this.getGroup(i), this.getTaskTotalTime(i) ); }
		
		int discardCount = competition.getDiscardCount();
		
	  // Check the round score of the worst round, second worst, etc
  	for (int d=0;  d<discardCount;  d++)
  	{ int lowest = 1000;
  	  int lowIx = 0;
  	  for (int b=0;  b<nRounds;  b++)
  	  { if (roundScores[b] >= 0  &&  roundScores[b] <= lowest)
  	    { lowest = roundScores[b];
  	      lowIx = b;
  	    }
  	  }
  	  roundScores[lowIx] = -lowest - 1;
    }
    
    // A negative entry is a round that the loop above marked as discarded.
    if (roundScores[round] < 0)
    { return true;
    }
    
    return false;
	}
	

	/**
	 * Sums the done-round scores after dropping the discards, then subtracts the penalty. Example:
	 * the scores 1000, 800, 950, 600, 1000 and 900 total 5250, dropping the discarded 600 leaves
	 * 4650, and a penalty of 50 gives 4600.
	 */
	public int getTotalScore()
	{ int nRounds = competition.getDoneRoundCount();
		int[] roundScores = new int[ nRounds ];

		for (int i=0;  i<nRounds;  i++)
		{ roundScores[i] = competition.getTaskScore( i, this.getGroup(i), this.getTaskTotalTime(i) ); }
		
		int discardCount = competition.getDiscardCount();
		
	  // Check the round score of the worst round, second worst, etc
  	for (int d=0;  d<discardCount;  d++)
  	{ int lowest = 1000;
  	  int lowIx = 0;
  	  for (int b=0;  b<nRounds;  b++)
  	  { if (roundScores[b] >= 0  &&  roundScores[b] <= lowest)
  	    { lowest = roundScores[b];
  	      lowIx = b;
  	    }
  	  }
  	  roundScores[lowIx] = -lowest - 1;
    }
    
    int total = 0;
    for (int c=0;  c<nRounds;  c++)
    { if (roundScores[c] > 0) total += roundScores[c]; }
    
  	return (total - penalty);
	}
	
	
}
