/*
 * Keeps a five-entry high-score table, highest first, in the arrays names and scores, backed by a
 * record store where each record is an int score followed by a UTF name. The arrays start with
 * built-in defaults. Loading enumerates records sorted by compare, which orders by score
 * ascending, and fills the table from the last slot upward. insertScore reloads the table, merges
 * the new score in, then clears the store and writes all five entries back. saveRecord writes that
 * byte layout and compare, matches and the loaders read it, so all four depend on it staying the
 * same.
 */
package LordaNix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HiScores implements RecordFilter, RecordComparator
{
    
    /**
     * Stays null if opening fails in the constructor.
     */
    private RecordStore store = null;
    
    /**
     * Index 0 holds the highest entry and index 4 the lowest; both arrays are filled in step, slot
     * by slot.
     */
    public String names[];
    public int scores[];
    

    public HiScores()
    {
        names = new String[] { "Max", "Maxima", "Hans", "Mary", "Peter" };
        scores = new int[] { 1000, 800, 600, 400, 200 };
        try
        {
            store = RecordStore.openRecordStore("LordaNixHiscores", true);
        }
        catch (RecordStoreException e) { }
    }
    
    public final int loadScores()
    {
        int i = 4;
        // Scratch buffer reused for every record; a record larger than it replaces it with one 40
        // bytes bigger than needed.
        byte data[] = new byte[100];
        try
        {
            RecordEnumeration enumeration = store.enumerateRecords(null, this, true);
            // records come in ascending score order, so fill the table from the end
            for(; enumeration.hasNextElement();)
            {
                int recordId = enumeration.nextRecordId();
                int size = store.getRecordSize(recordId);
                if(size > data.length)
                {
                    data = new byte[size + 40];
                }
                store.getRecord(recordId, data, 0);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(byteIn);
                int score = dataIn.readInt();
                String name = dataIn.readUTF();
                // Only five slots exist, so once index 0 is filled any further records are read
                // but dropped. With fewer than five records the top slots keep their earlier
                // values, e.g. three records fill slots 4, 3 and 2 only.
                if(i >= 0)
                {
                    scores[i] = score;
                    names[i] = name;
                    i--;
                }
            }
        }
        catch(Exception e) { }
        // Returns the lowest table entry, the score a new result must strictly exceed to get into
        // the table through insertScore.
        return scores[4];
    }
    
    /**
     * Same reading loop as loadScores, run over an enumeration the caller supplies, with no return
     * value.
     */
    private final void readRecords(RecordEnumeration enumeration)
    {
        int i = 4;
        byte data[] = new byte[100];
        try
        {
            for(; enumeration.hasNextElement();)
            {
                int recordId = enumeration.nextRecordId();
                int size = store.getRecordSize(recordId);
                if(size > data.length)
                {
                    data = new byte[size + 40];
                }
                store.getRecord(recordId, data, 0);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(byteIn);
                int score = dataIn.readInt();
                String name = dataIn.readUTF();
                if(i >= 0)
                {
                    scores[i] = score;
                    names[i] = name;
                    i--;
                }
            }
        }
        catch(Exception e) { }
    }
    
    /**
     * Appends one record in the int-then-UTF layout the readers expect; any storage error is
     * swallowed, so the call returns normally either way.
     */
    public final void saveRecord(int score, String name)
    {
        byte data[] = null;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try
        {
            dataOut.writeInt(score);
            dataOut.writeUTF(name);
        }
        catch(IOException e) { }
        data = byteOut.toByteArray();
        try
        {
            store.addRecord(data, 0, data.length);
        }
        catch(RecordStoreException e) { }
    }
    
    /**
     * Orders two records by their leading int score, ascending, returning -1, 0 or 1 as the
     * RecordComparator PRECEDES, EQUIVALENT and FOLLOWS values. A record too short to hold an int
     * counts as score 0.
     */
    public final int compare(byte first[], byte second[])
    {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(first);
        DataInputStream dataIn = new DataInputStream(byteIn);
        ByteArrayInputStream byteIn2 = new ByteArrayInputStream(second);
        DataInputStream dataIn2 = new DataInputStream(byteIn2);
        int firstScore = 0;
        int secondScore = 0;
        try
        {
            firstScore = dataIn.readInt();
            secondScore = dataIn2.readInt();
        }
        catch(EOFException e) { }
        catch(IOException e) { }
        if(firstScore < secondScore)
        {
            return -1;
        }
        if(firstScore > secondScore)
        {
            return 1;
        } else
        {
            return 0;
        }
    }
    
    /**
     * Rereads the table with this object as the comparator, so slots are filled the same way
     * loadScores fills them.
     */
    public final void reloadScores()
    {
        try
        {
             readRecords(store.enumerateRecords(null, this, true));
        }
        catch(RecordStoreException e) { }
    }
    
    /**
     * Deletes records one at a time through an unsorted enumeration; an error stops the loop and
     * leaves the remaining records in place.
     */
    public final void clearRecords()
    {
        int recordId = 0;
        try
        {
            for (RecordEnumeration enumeration = store.enumerateRecords(null, null, false); enumeration.hasNextElement();)
            {
                recordId = enumeration.nextRecordId();
                store.deleteRecord(recordId); 
            }

        }
        catch(RecordStoreException e) { }
    }

	/**
	 * Name that matches compares against; while it is null the filter rejects every record.
	 */
	public static String playerName = null;
    /**
     * RecordFilter test: accepts a record whose name, read after skipping the score, equals
     * playerName. A record whose name cannot be read yields null and is rejected.
     */
    public final boolean matches(byte data[])
		throws IllegalArgumentException
    {
        if(playerName == null)
        {
            return false;
        }
        ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(byteIn);
        String name = null;
        try
        {
            dataIn.readInt();
            name = dataIn.readUTF();
        }
        catch(EOFException e) { }
        catch(IOException e) { }
        return playerName.equals(name);
    }
    
    /**
     * Merges one score into the current table by carrying it down: at the first slot whose score
     * is strictly lower, the carried entry takes the slot and the displaced entry is carried on,
     * and whatever is carried past slot 4 is dropped. For example, 700 into 1000, 800, 600, 400,
     * 200 gives 1000, 800, 700, 600, 400. A tie does not displace, so the new entry lands after
     * equal scores.
     */
    public final void insertScore(int score, String name)
    {
        reloadScores();
        String carriedName = name;
        int carriedScore = score;
        int newScores[] = new int[5];
        String newNames[] = new String[5];
        for(int k = 0; k < scores.length; k++)
        {
            newScores[k] = scores[k];
            newNames[k] = names[k];
            if(scores[k] < carriedScore)
            {
                newScores[k] = carriedScore;
                newNames[k] = carriedName;
                carriedName = names[k];
                carriedScore = scores[k];
            }
            if(newScores[k] == 0)
            {
                newScores[k] = 0;
            }
            if(newNames[k] == null)
            {
                // Placeholder name so saveRecord always receives a non-null string for writeUTF.
                newNames[k] = "-----";
            }
        }
        // The store is emptied and rewritten with exactly five records; names and scores are not
        // updated here, so callers reload to see the new table.
        clearRecords();
        for(int l = 0; l < scores.length; l++)
        {
            saveRecord(newScores[l], newNames[l]);
        }
    }
}
