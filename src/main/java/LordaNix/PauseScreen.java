/*
 * Pause menu drawn over the game, plus saving and loading of game state and options through record
 * stores named after recordName. render is called each frame: it paints a cached background image,
 * draws the Save, Resume and Exit entries with a cursor, reads keys through the game object and
 * returns a code to the caller. Choosing Save only sets a flag; the next render call performs the
 * save and then shows a timed Saving animation in place of the menu. One store keeps a single
 * record written by game.saveState and read by game.loadState, and a second store with the suffix
 * OPTIONS keeps the level and sound setting.
 */
package LordaNix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PauseScreen
{
	public SantaScreens game;
    public String recordName;
	/**
	 * Menu cursor: 0 is Save, 1 Resume, 2 Exit; moves wrap around at both ends.
	 */
	public int selectedIndex;
	public Image overlay;
	/**
	 * Set when Save is chosen and consumed at the start of the next render call.
	 */
	public boolean saveRequested;
	/**
	 * False makes render retile the overlay into buffer before drawing it.
	 */
	public boolean backgroundDrawn;
	/**
	 * Off-screen image holding the tiled overlay and anything drawn through getBuffer.
	 */
	public Image buffer;
	/**
	 * Nonzero while the saving animation runs; during that time the menu is hidden and keys are
	 * not read.
	 */
	public int saveFrames;
	/**
	 * Time of the last animation step, in milliseconds.
	 */
	public long lastTickMillis;

    public PauseScreen(SantaScreens santaScreens)
    {
        selectedIndex = 0;
        saveRequested = false;
        backgroundDrawn = false;
        saveFrames = 0;
        lastTickMillis = 0L;
        game = santaScreens;
        // The buffer takes the canvas size at this moment; a later size change is not followed.
        buffer = Image.createImage(game.canvas.getWidth(), game.canvas.getHeight());
        try
        {
        	overlay = Image.createImage("/LordaNix/gfx/overlay.png");
        }
        catch(Exception e) { }
    }
    
    /**
     * Draws text with a black outline: the string goes down in black at the four diagonal
     * one-pixel offsets, then in the given color on top. With centerH the x argument is ignored
     * and the text is centered on the canvas using half its measured width; bold marks the
     * selected entry.
     */
    private final void drawText(Graphics g, String s, int x, int y, int r, int gr, int b, boolean centerH, boolean isBold)
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE, isBold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(font);
        int shift = font.stringWidth(s)/2;
        g.setColor(0, 0, 0);
        if(centerH)
        {
            int centerX=game.canvas.getWidth()/2;
            g.drawString(s, centerX-shift-1, y-1, Graphics.LEFT | Graphics.TOP);
            g.drawString(s, centerX-shift-1, y+1, Graphics.LEFT | Graphics.TOP);
            g.drawString(s, centerX-shift+1, y-1, Graphics.LEFT | Graphics.TOP);
            g.drawString(s, centerX-shift+1, y+1, Graphics.LEFT | Graphics.TOP);
            g.setColor(r, gr, b);
            g.drawString(s, centerX-shift, y, Graphics.LEFT | Graphics.TOP);
        } else
        {
            g.drawString(s, x-1, y-1, Graphics.LEFT | Graphics.TOP);
            g.drawString(s, x-1, y+1, Graphics.LEFT | Graphics.TOP);
            g.drawString(s, x+1, y-1, Graphics.LEFT | Graphics.TOP);
            g.drawString(s, x+1, y+1, Graphics.LEFT | Graphics.TOP);
            g.setColor(r, gr, b);
            g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Returns -1 while nothing is chosen or the save animation runs, 0 after Save is picked, 1 for
     * Resume and 2 for Exit. At most one key action is taken per call, with up checked before down
     * and down before fire.
     */
    public final int render(Graphics g)
    {
        if(saveRequested)
        {
            // The save runs synchronously inside this frame, so the frame stalls until the store
            // is written.
            int result = saveState();
            saveRequested = false;
            // saveFrames counts down one step per 500 ms. With 7 - saveFrames dots drawn, the
            // animation shows 0 to 6 dots over about 3.5 seconds. A failed save shows none.
            saveFrames = result == 0 ? 7 : 0;
            lastTickMillis = System.currentTimeMillis();
        }
        if(!backgroundDrawn)
        {
        	// Tiles the overlay in 48-pixel steps from 0 to 288 on both axes, 7 by 7 tiles,
        	// without clearing the buffer first, so earlier drawing is painted over rather than
        	// erased.
        	Graphics buf = buffer.getGraphics();
        	for (int y = 0; y < 300; y += 48)
        		for (int x = 0; x < 300; x += 48)
            		buf.drawImage(overlay, x, y, 0);
            backgroundDrawn = true;
        }
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        if(saveFrames != 0)
        {
            drawText(g, "Saving", 0, game.canvas.getHeight() / 2 - 5, 255, 255, 255, true, true);
            // Dots start 20 pixels left of center, 7 pixels apart, just below the Saving label.
            int shift = game.canvas.getWidth() / 2 - 20;
            for(int i = 0; i < 7 - saveFrames; i++)
            {
                drawText(g, ".", shift + i * 7, game.canvas.getHeight() / 2, 255, 255, 255, false, true);
            }
            // Steps by elapsed time, not by frame count, so the animation length does not depend
            // on the frame rate.
            if(System.currentTimeMillis() - lastTickMillis > 500)
            {
                saveFrames--;
                lastTickMillis = System.currentTimeMillis();
            }
            // Returns before any key is read.
            return -1;
        }
        drawText(g, "PAUSED", 0, game.canvas.getHeight() / 2 - 20, 255, 255, 255, true, true);
        drawText(g, "Save", 0, game.canvas.getHeight() / 2 - 5, 255, 255, 255, true, selectedIndex == 0);
        drawText(g, "Resume", 0, game.canvas.getHeight() / 2 + 8, 255, 255, 255, true, selectedIndex == 1);
        drawText(g, "Exit", 0, game.canvas.getHeight() / 2 + 21, 255, 255, 255, true, selectedIndex == 2);
        // The cursor sits 50 pixels left of center, and its y steps by 13 to match the item rows
        // at height/2 - 5, + 8 and + 21.
        drawText(g, ">", game.canvas.getWidth() / 2 - 50, (game.canvas.getHeight() / 2 -5) + 13 * selectedIndex, 255, 255, 255, false, false);
        // KEY_NUM2, KEY_NUM8 and KEY_NUM5 serve as keypad alternatives to up, down and fire.
        if(game.isKeyDown(Canvas.UP) || game.isKeyDown(Canvas.KEY_NUM2))
        {
            selectedIndex--;
            // Wraps from the first entry to the last, e.g. up on Save selects Exit.
            if(selectedIndex < 0)
            {
                selectedIndex = 2;
            }
            game.clearKeys();
        } else if(game.isKeyDown(Canvas.DOWN) || game.isKeyDown(Canvas.KEY_NUM8))
        {
            selectedIndex++;
            if(selectedIndex > 2)
            {
                selectedIndex = 0;
            }
            game.clearKeys();
        } else if(game.isKeyDown(Canvas.FIRE) || game.isKeyDown(Canvas.KEY_NUM5))
        {
            switch(selectedIndex)
            {
                case 0:
                    // Keeps selectedIndex at 0 and the background cached, so the menu comes back
                    // on Save once the animation ends.
                    saveRequested = true;
                    return 0;

                case 1:
                    // Leaving the menu drops the cached background so the next pause repaints it.
                    backgroundDrawn = false;
                    return 1;

                case 2:
                    backgroundDrawn = false;
                    return 2;

                default:
                    game.clearKeys();
                    break;
            }
        }
        return -1;
    }

    /**
     * Each call returns a new Graphics on the buffer; drawing made through it shows behind the
     * menu until the next retile.
     */
    public final Graphics getBuffer()
    {
        return buffer.getGraphics();
    }
    
    /**
     * Returns 0 when the store opens and closes, 2 on a store error. Record 1 is read only when
     * the next id is 2, meaning exactly one record has ever been added; an empty store leaves the
     * game unchanged. Errors while decoding inside game.loadState are swallowed and still give 0.
     */
    public final int loadState()
    {
    	RecordStore recordStore;
        try
        {
            recordStore = RecordStore.openRecordStore(recordName, true);
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        try
        {
            if(recordStore.getNextRecordID() == 2)
            {
                byte data[] = recordStore.getRecord(1);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(byteIn);
                try
                {
                    game.loadState(dataIn);
                }
                catch(Exception e) { }
            }
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        return 0;
    }
    
    /**
     * Reads the options store, named recordName plus OPTIONS, whose single record holds level then
     * soundOn as two ints, the order saveOptions writes. A record too short for the second int
     * sets level and leaves soundOn as it was.
     */
    public final int loadOptions()
    {
    	RecordStore recordStore;
        try
        {
            recordStore = RecordStore.openRecordStore(recordName + "OPTIONS", true);
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        try
        {
            if(recordStore.getNextRecordID() == 2)
            {
                byte data[] = recordStore.getRecord(1);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(byteIn);
                try
                {
                	game.level = dataIn.readInt();
                	SantaScreens.soundOn = dataIn.readInt();
                }
                catch(IOException e) { }
            }
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        return 0;
    }

    /**
     * Serializes through game.saveState, then overwrites record 1 when it exists or adds it when
     * the store is new, so the store holds one record. Returns 0 on success and 2 on any failure,
     * closing the store on the failure paths once it is open.
     */
    public final int saveState()
    {
        byte data[] = null;
        RecordStore recordStore;
        try
        {
            recordStore = RecordStore.openRecordStore(recordName, true);
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try
        {
        	game.saveState(dataOut);
        }
        catch(Exception e)
        {
            try { recordStore.closeRecordStore(); } catch(RecordStoreException e2) { }
            return 2;
        }
        data = byteOut.toByteArray();
        try
        {
            // A new store has next id 1, so addRecord creates record 1 and every later save takes
            // the setRecord branch.
            if(recordStore.getNextRecordID() == 2)
                recordStore.setRecord(1, data, 0, data.length);
            else
                recordStore.addRecord(data, 0, data.length);
        }
        catch(RecordStoreException e)
        {
            try { recordStore.closeRecordStore(); } catch(RecordStoreException e2) { }
            return 2;
        }
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        return 0;
    }
    
    /**
     * Same single-record scheme as saveState, applied to the two option ints.
     */
    public final int saveOptions()
    {
        byte data[] = null;
        RecordStore recordStore;
        try
        {
            recordStore = RecordStore.openRecordStore(recordName + "OPTIONS", true);
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try
        {
        	dataOut.writeInt(game.level);
        	dataOut.writeInt(SantaScreens.soundOn);
        }
        catch(Exception e)
        {
            return 2;
        }
        data = byteOut.toByteArray();
        try
        {
            if(recordStore.getNextRecordID() == 2)
                recordStore.setRecord(1, data, 0, data.length);
            else
                recordStore.addRecord(data, 0, data.length);
        }
        catch(RecordStoreException e)
        {
            try { recordStore.closeRecordStore(); } catch(RecordStoreException e2) { }
            return 2;
        }
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            return 2;
        }
        return 0;
    }
    
    /**
     * Selects the store name that later loads and saves use, resets the cursor to Save and marks
     * the background for redrawing.
     */
    public final void setRecordName(String recordName)
    {
        selectedIndex = 0;
        saveRequested = false;
        this.recordName = recordName;
        backgroundDrawn = false;
        Graphics g = buffer.getGraphics();
        g.setColor(0, 0, 0);
    }
}
