/*
 * Collects the competitors whose group in the given round equals the given number. It scans the
 * competition's list once, in index order. The result is a fixed snapshot, read by index.
 */
package meldedex;

import java.util.ArrayList;

/**
 * The competitors flying in one group of one round, in registration order.
 */
public class CompetitorGroup
{ private ArrayList<Competitor> competitors;

	public CompetitorGroup( Competition competition, int group, int round )
	{ super();
	
		competitors = new ArrayList<Competitor>();
		for (int c = 0;  c < competition.getCompetitorCount();  c++)
		{ if (competition.getCompetitor(c).getGroup(round) == group) competitors.add( competition.getCompetitor(c) ); }
	}
	
	public int GetCompetitorCount()
	{ return competitors.size(); }
	
	public Competitor GetCompetitor( int index )
	{ return competitors.get(index); }
	
}
