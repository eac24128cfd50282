/*
 * Runs the game's whole front end as a state machine. Each frame, paint() dispatches on state to
 * one routine that draws the current screen through the shared graphics field and reacts to keys
 * by calling setState. setState runs the exit handler of the old state and then the enter handler
 * of the new one. These handlers load and drop the images, help text and score tables that the
 * draw routines read. Key input arrives through pressKey and releaseKey into a 128-entry table,
 * and a release counts in only one frame, because paint clears released keys after the routine
 * runs. startApp must run first: it sets state to -1, creates the pause screen that the options
 * and game states call into, and enters the splash screen.
 */
package LordaNix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds every screen's drawing, input handling and resource loading in one object; GameCanvas
 * drives it by calling paint each frame and passing key events to pressKey and releaseKey.
 */
public final class SantaScreens
{
	/**
	 * State codes stored in state and switched on by setState, paint and drawMenuBackground; the
	 * values are not contiguous and only need to be distinct from each other and from -1.
	 */
	public static final int GS_SPLASH		 = 0;
	public static final int GS_MAIN_MENU 	 = 1;
	public static final int GS_GAME			 = 5;
	public static final int GS_HIGH_SCORES	 = 9;
	public static final int GS_OPTIONS		 = 3;
	public static final int GS_HELP			 = 10;
	public static final int GS_CREDITS		 = 11;
	public static final int GS_HIGH_SCORE_ENTRY = 13;
	public static final int GS_CHECK_SCORE		= 8;
	public static final int GS_LOAD_MENU		= 14;
	
	/* pseudo key code meaning "any key" */
	static final int ANY_KEY = 999;
	
/* ------------------------------------------------------------------------- */
	public				GameCanvas		canvas;
	/**
	 * Set by paint at the start of each frame and replaced by the pause screen's buffer when
	 * pausing; every draw routine draws through it.
	 */
	public				Graphics		graphics;
						/**
						 * Replaced by a new SnowGame each time enterGame runs; loadState and
						 * saveState delegate to it, so they need a game to have been entered.
						 */
						SnowGame		game;
	public boolean		paused;
	public				PauseScreen		pauseScreen;
						SoundPlayer		sound;
						/**
						 * Filled by enterHighScores and read row by row by drawHighScores.
						 */
						HiScores		highScores;
/* ------------------------------------------------------------------------- */

	public	int 	level			 = 0;
	/**
	 * Kept at 0 or 1 by the options screen, which shows it as optionLabels[3 + soundOn]; being
	 * static it is shared by every instance.
	 */
	public static int 	soundOn	 = 1;							/* flag for SFX 							*/
	
/* ------------------------------------------------------------------------- */
	Image	logoImage,					/* the ANSI logo 							*/
			creditsImage,				/* background gfx for credits screen 		*/
			siteLogoImage,				/* the Truecolor logo 						*/
			splashImage,				/* the testure for the splash screen 		*/
			menuImage,					/* the menu background textures 			*/
			titleImage,					/* the logos in the headers for menu screens*/
			selectIcon,					/* arrow used for selecting menu items 		*/
			scrollImage;				/* images in the scrolling text box 		*/
			
	
	
	/**
	 * Shared by several screens: the selected row in the main, start and options menus, and the
	 * first visible line on the help screen; each enter handler resets it to 0.
	 */
	int 	scrollIndex,				/* where we are in a scrolle text-box 		*/
			splashPhase;				/* which part of the splash screen is shown	*/
	
	/**
	 * -1 only between startApp and the first setState, which tells setState there is no state to
	 * exit.
	 */
	public int 	state;					/* the current state(see GS_* descriptions) */
	/**
	 * exiting keeps a setState made during an exit handler from running exit handlers again;
	 * stateEntered is cleared by paint and set by the first state switch in a frame.
	 */
	boolean exiting,
			stateEntered;
	
	/**
	 * Set by the start menu just before entering GS_GAME and cleared by enterGame once the saved
	 * state is loaded.
	 */
	boolean loadSavedGame;
	
	/**
	 * One entry per key code 0 to 127: 0 idle, 1 held, -1 released but not yet consumed by a
	 * frame.
	 */
	private int[] keyStates = new int[128];
	/**
	 * Timer base shared by the splash screen's 2000 ms phase change and the credits screen's 1500
	 * ms page change.
	 */
	long 		lastTime;

	/**
	 * One entry per newline-terminated line of Help.txt, built by enterHelp and dropped by
	 * exitHelp.
	 */
	String[] 	helpLines;				/* where the help text gets stored 			*/
	
	/**
	 * Indices 0 to 2 label the level and 3 to 4 the sound setting; the remaining entries are
	 * empty.
	 */
	final String[] optionLabels = {"<EASY>", "<MEDIUM>", "<HARD>", "<OFF>", "<ON>", "", "", "", ""};
	
	/**
	 * When true, the next unpaused game frame toggles pause just as the 'x' key does, then clears
	 * the flag.
	 */
	boolean pauseRequested;

	/**
	 * The Random built here is discarded; only canvas and sound are set, and the remaining setup
	 * waits for startApp.
	 */
	public SantaScreens( GameCanvas canvas ) {
		
		new Random( 0 );
		
		this.canvas = canvas;
		sound = new SoundPlayer();
		
	}

	/**
	 * Switches screens in two steps: the exit handler of the current state frees that screen's
	 * resources, then the enter handler of next loads what its draw routine needs.
	 */
	public final void setState( int next ) {
		
		// call on some extended data in the current state, if necessary
		if ( state != -1 && !exiting ) {
			
			// Marks an exit as under way so a setState made from inside an exit handler skips this
			// block; it is cleared only after an enter handler has run below.
			exiting = true;
	
			// GS_CHECK_SCORE has no exit handler and the game's exit only runs a collection; any
			// other code passes through with nothing done.
			switch ( state ) {

				case GS_GAME:
					collectGarbage();
					break;

				case GS_SPLASH:
					exitSplash();
					break;

				case GS_MAIN_MENU:
					exitTitle();
					break;

				case GS_HELP:
					exitHelp();
					break;

				case GS_HIGH_SCORES:
					exitHighScores();
					break;

				case GS_OPTIONS:
					exitOptions();
					break;

				case GS_CREDITS:
					exitCredits();
					break;

				case GS_HIGH_SCORE_ENTRY:
					exitHighScoreEntry();
					break;
					
				case GS_LOAD_MENU:
					exitStartMenu();
					break;
					
			}
		}
		
		// paint clears stateEntered at the start of each frame, so only the first setState in a
		// frame switches state; a second call in the same frame runs the new state's exit handler
		// but leaves state unchanged.
		if ( !stateEntered ) {
			
			state = next;
			stateEntered = true;
			
			// Most enter handlers call loadImages, so the images released by the exit above are
			// read from resources again on every screen change.
			switch ( state ) {

				case GS_GAME:
					enterGame();
					break;

				case GS_SPLASH:
					enterSplash();
					break;

				case GS_MAIN_MENU:
					enterTitle();
					break;

				case GS_HELP:
					enterHelp();
					break;

				case GS_HIGH_SCORES:
					enterHighScores();
					break;

				case GS_OPTIONS:
					enterOptions();
					break;

				case GS_CREDITS:
					enterCredits();
					break;

				case GS_HIGH_SCORE_ENTRY:
					enterHighScoreEntry();
					break;
					
				case GS_CHECK_SCORE:
					enterCheckScore();
					break;
					
				case GS_LOAD_MENU:
					enterStartMenu();
					break;
					
			}
			
			// Reopens the exit step for the next state change.
			exiting = false;
			
		}
		
	}
	
	/**
	 * Also zeroes keys that are still held (1), so a key from the previous screen cannot act on
	 * the new one; enter handlers call this first.
	 */
	public final void clearKeys() {
		
		for ( int i = 0; i < 128; i++ ) {
			
			keyStates[i] = 0;
		
		}
		
	}
	
	/**
	 * Drops exactly the images that loadImages creates so they can be collected before the next
	 * screen loads its own; splashImage and creditsImage are dropped by their own exit handlers
	 * instead.
	 */
	public		final void	releaseImages() {
		
		logoImage = null;
		menuImage = null;
		titleImage = null;
		selectIcon = null;
		scrollImage = null;
		
		System.gc();
				
	}
	
	public		final void	showSplash() { setState( GS_SPLASH );		}

	/* ------------------------------------------------------------------- */

	/**********************************************************************/
	/*					  State and logic functions for:				  */
		/*------------------------------------------------------------- */
		/*	Splash															  */
		public final 		void	exitSplash() 		
		{ 
			// Drops the full-screen picture and stops the sound that the splash's second phase
			// started.
			splashImage = null;
			sound.stopSound();
		}

		/***************************************************************************/
		public final		void	drawSplash() {
			
			// Phase 0 shows the two logos on a plain background and phase 1 shows the splash
			// picture with a prompt; enterSplash starts at 0, and the check at the end of this
			// method moves to 1.
			if( splashPhase == 0 ) {
				
				graphics.setColor( 0xBF, 0xAE, 0xD9 );
				graphics.fillRect( 0, 0, canvas.getWidth(), canvas.getHeight() );
				
				// Align 0 draws the top-left quarter of logoImage with no shift; see
				// drawAnchoredLogo.
				drawAnchoredLogo( 0, canvas.getWidth()/2 - logoImage.getHeight()/4, 0 );				
				graphics.drawImage( 
							siteLogoImage, 
							( canvas.getWidth() - siteLogoImage.getWidth() )/2,
							canvas.getHeight() - siteLogoImage.getHeight() - 10, 
							Graphics.LEFT | Graphics.TOP );
				
			}
			
			if( splashPhase == 1 ) {
				
				graphics.setColor( 0, 0, 0 );
				graphics.fillRect( 0, 0, canvas.getWidth(), canvas.getHeight() );
				graphics.drawImage( 
							splashImage, 
							0,
							0, 
							Graphics.LEFT | Graphics.TOP 
						);
				
				Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
				graphics.setFont( boldFont );
				
				graphics.setColor( 0, 0, 0 );
				
				// Centres the prompt horizontally and puts its top at height - fontHeight - 5,
				// i.e. 10 px margin minus 5.
				int x = canvas.getWidth()/2 - boldFont.stringWidth( "Press Any Key" )/2;
				int y = (canvas.getHeight() - boldFont.getHeight() - 10 )+ 5;
				
				// The four black copies, offset one pixel diagonally each way, form an outline
				// around the coloured text drawn last.
				graphics.drawString( 
							"Press Any Key", 
							x-1,
							y-1, 
							Graphics.LEFT | Graphics.TOP 
						);
				
				graphics.drawString( 
							"Press Any Key", 
							x-1,
							y+1, 
							Graphics.LEFT | Graphics.TOP 
						);
				
				graphics.drawString( 
							"Press Any Key", 
							x+1,
							y-1, 
							Graphics.LEFT | Graphics.TOP 
						);
					graphics.drawString( 
							"Press Any Key", 
							x+1,
							y+1, 
							Graphics.LEFT | Graphics.TOP 
						);
				
				// Each channel is the clock modulo 255, so the prompt is a grey from 0 to 254 that
				// cycles every 255 ms; the three clock reads can differ by a step.
				graphics.setColor( 
									(int) ( System.currentTimeMillis() % 255 ), 
									(int) ( System.currentTimeMillis() % 255 ), 
									(int) ( System.currentTimeMillis() % 255 ) );
				
				graphics.drawString( 
							"Press Any Key", 
							x,
							y, 
							Graphics.LEFT | Graphics.TOP 
						);

				
			}
			
			// Input is checked after drawing. The release that ended phase 0 is consumed at the
			// end of that frame, so phase 1 waits for a new release before opening the main menu.
			if( splashPhase == 1) {
				
				if( isKeyDown( ANY_KEY ) ) {
					
					setState( GS_MAIN_MENU );
					return;
					
				}
				
			} else {
				
				// Phase 0 ends 2000 ms after enterSplash or on any release. The phase 0 images are
				// dropped and a collection runs before the splash picture is loaded.
				if( ( System.currentTimeMillis()-lastTime) > 2000 || isKeyDown( ANY_KEY ) ) {
					
					try { 
						
						siteLogoImage = null;
						logoImage = null;
						System.gc(); 
						
						// A load failure is only printed, and the phase still advances.
						splashImage = Image.createImage( "/LordaNix/gfx/splash.png" );
					
					} catch( IOException e ) { System.out.println( "exception:" +   e );	}
				
					splashPhase = 1;
					
					// Sound 0 starts with phase 1 and is stopped by exitSplash.
					sound.playSound( 0 );
					
				}
				
			}
			
		}
		
		/**
		 * Loads the two phase 0 images and starts the 2000 ms timer; clearing keys first means a
		 * stale release cannot skip phase 0 at once.
		 */
		public final 		void	enterSplash() 		
		{ 
			
			clearKeys();
			
			splashPhase = 0;
			
			try {
			
				siteLogoImage = Image.createImage( "/LordaNix/gfx/SECLUB.ORG" );
				logoImage = Image.createImage( "/LordaNix/gfx/maxies.png" );
				
			} catch( IOException e ) { System.out.println( "exception: " +   e );	}
			
			lastTime = System.currentTimeMillis();
		
		}
		
	/**********************************************************************/

	/**********************************************************************/
	/*					  State and logic functions for:				  */
		/*------------------------------------------------------------- */
		/*	High Score Entry												  */
	public final 		void	exitHighScoreEntry() 		{ 
		releaseImages();	
	}
	
		/***************************************************************************/
		public final		void	drawHighScoreEntry() 		{
			
			// cursorPos 0 to 7 selects a letter slot of names[editRow], 8 the Clear button and 9
			// the End button; this method both draws the editor and applies this frame's key
			// releases.
			Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
			graphics.setFont( boldFont );
			
			drawMenuBackground();
			
			graphics.setColor( 0, 0, 0 );
			
			graphics.drawString( "You Have A High Score", 
										10,
										GameCanvas.screenHeight/2-boldFont.getHeight()*2 + 10, 
										Graphics.LEFT | Graphics.TOP 
									);
			
			graphics.drawString( "Enter Your Name", 
										10,
										GameCanvas.screenHeight/2-boldFont.getHeight()*2 + 20, 
										Graphics.LEFT | Graphics.TOP 
									);
			
			// Clear and End share one string, so the highlight boxes below are placed from its
			// width: Clear at the string's left edge, End after the width of "Clear   ".
			int endWidth = boldFont.stringWidth( "Clear   End" );
			
			graphics.drawString( "Clear   End", 
										GameCanvas.screenWidth -5-32 - endWidth, 
										GameCanvas.screenHeight/2+boldFont.getHeight()*3, 
										Graphics.LEFT | Graphics.TOP 
									);
			
			// Each box starts a few pixels left of and 2 px above its word and is 4 px wider than
			// the word.
			if( cursorPos == 8 ) {
				
				graphics.drawRect( 
											GameCanvas.screenWidth -8-32 - endWidth, 
											GameCanvas.screenHeight/2 + boldFont.getHeight()*3-2,
											boldFont.stringWidth( "Clear" ) + 4,
											boldFont.getHeight()
									);
				
			} else if( cursorPos == 9 ) {
				
				graphics.drawRect( 
											GameCanvas.screenWidth -7-32 - endWidth + boldFont.stringWidth( "Clear   " ), 
											GameCanvas.screenHeight/2 + boldFont.getHeight()*3-2,
											boldFont.stringWidth("End") + 4,
											boldFont.getHeight()
									);
				
			}
			
			// Slots are spaced by the width of 'W' plus the width of 'I', so the widest letter
			// fits. For example, W = 7 and I = 3 give a 10 px pitch, and the first of the eight
			// slots starts 40 px left of centre.
			int charWidth = boldFont.charWidth( 'W' );
			int gap		  = boldFont.charWidth( 'I' );
			
			/* draw the boxes for the name editor: */
			for( int i = 0; i < 8; i++ ) {
				
				// Each slot gets a two-pixel underline as wide as 'W', two rows below the letters.
				int x = ( GameCanvas.screenWidth/2 - ( charWidth+gap ) * 4 ) + i*( charWidth+gap );
				int endX = ( GameCanvas.screenWidth/2 - (charWidth+gap)*4 ) + i*( charWidth+gap ) + ( charWidth );
				
				graphics.drawLine( x, GameCanvas.screenHeight/2+boldFont.getHeight()*2+3, 
										endX, GameCanvas.screenHeight/2+boldFont.getHeight()*2+3 );
				
					graphics.drawLine( x, GameCanvas.screenHeight/2+boldFont.getHeight()*2+4, 
										endX, GameCanvas.screenHeight/2+boldFont.getHeight()*2+4 );
				
			}
			
			// Each character is centred over its slot: a letter narrower than 'W' moves right by
			// half the difference, e.g. a 3 px 'I' against a 7 px 'W' gives x - (3 - 7) / 2 = x +
			// 2.
			for( int i = 0; i < names[editRow].length(); i++ ) {
				
				int x = ( GameCanvas.screenWidth/2 - ( charWidth+gap ) * 4 ) + i*( charWidth+gap );
				
				int charX = x - ( boldFont.charWidth( names[editRow].charAt( i ) ) - charWidth )/2;

				graphics.drawString( String.valueOf( names[editRow].charAt( i ) ), 
										charX,
										GameCanvas.screenHeight/2+boldFont.getHeight()+5, 
										Graphics.LEFT | Graphics.TOP 
									);
				
				// The selected slot gets a triangle above the letter and one below its underline;
				// Clear and End are marked by the boxes above instead.
				if( i == cursorPos ) {

					
					int middleX = ( GameCanvas.screenWidth/2 - ( charWidth+gap ) * 4 ) + ( i*(charWidth+gap) ) + charWidth/2;
					int endX = ( GameCanvas.screenWidth/2 - (charWidth+gap)*4 ) + i*( charWidth+gap ) + ( charWidth );
					
					graphics.drawLine( x, GameCanvas.screenHeight/2+5+9, 
										middleX, GameCanvas.screenHeight/2+9 );
										
					graphics.drawLine( middleX, GameCanvas.screenHeight/2+9, 
										endX, GameCanvas.screenHeight/2+5+9 );

					graphics.drawLine( x, GameCanvas.screenHeight/2+5+9, endX, GameCanvas.screenHeight/2 + 5+9  );
					
						/* for underneath: */
					graphics.drawLine( x, GameCanvas.screenHeight/2 + boldFont.getHeight()*2+6, 
										middleX, GameCanvas.screenHeight/2 + boldFont.getHeight()*2 + 11 );
										
					graphics.drawLine( middleX, GameCanvas.screenHeight/2 + boldFont.getHeight()*2+11, 
										endX, GameCanvas.screenHeight/2 + boldFont.getHeight()*2+6 );

					graphics.drawLine( x, GameCanvas.screenHeight/2 + boldFont.getHeight()*2+6, 
										endX, GameCanvas.screenHeight/2 + boldFont.getHeight()*2 + 6  );
					
				}
				
			}
				
			/* check for up/down movement: */
			if( isKeyDown( GameCanvas.UP ) || isKeyDown( '2' ) ) {
				
				// Only letter slots change. Stepping past 'Z' wraps to 'A', and a blank slot
				// (space + 1 gives '!') also becomes 'A', so stepping never produces a symbol
				// between space and 'A'.
				if( cursorPos < 8 ) {

					char[] chars = names[editRow].toCharArray();
						chars[cursorPos]++;
						if( chars[cursorPos] == '!' ) {
							
							chars[cursorPos] = 'A';
							
						}
						
						if( chars[cursorPos] > 'Z' ) {
							
							chars[cursorPos] = 'A';
							
						}
					
					names[editRow] = String.valueOf( chars );
					
				}
				
			}
			
			if( isKeyDown( GameCanvas.DOWN ) || isKeyDown( '8' )) {
				
				// Stepping below 'A' wraps to 'Z'; a blank slot, one below space, is also below
				// 'A' and becomes 'Z'.
				if( cursorPos < 8 ) {

					char[] chars = names[editRow].toCharArray();
						chars[cursorPos]--;
						
						if( chars[cursorPos] < 'A' ) {
							
							chars[cursorPos] = 'Z';
							
						}
					
					names[editRow] = String.valueOf( chars );
					
				}
				
			}
			
			// Horizontal movement wraps across all ten positions, 0 to 9, so moving left from the
			// first slot lands on End.
			if( isKeyDown( GameCanvas.RIGHT ) || isKeyDown( '6' ) ) {
				
				cursorPos++;
				if( cursorPos > 9 ) {
					
					cursorPos = 0;
								
				}
				
			}
			
			if( isKeyDown( GameCanvas.LEFT ) || isKeyDown( '4' ) ) {
				
				cursorPos--;
				if( cursorPos < 0 ) {
					
					cursorPos = 9;
								
				}
				
			}
			
			// FIRE on a letter slot does nothing; only Clear and End act.
			if( isKeyDown( GameCanvas.FIRE ) || isKeyDown( '5' ) ) {
				
				/* do an operation based on current cursor position: */
				if( cursorPos == 8 ) {
					
					char[] chars = names[editRow].toCharArray();
					// Scans from the end down to index 0 and blanks the rightmost non-space
					// character it finds.
					for( int i = chars.length-1; i >= 0; i-- ) {
					
						if( chars[i] != ' ' ) {
						
							chars[i] = ' ';
							break;
							
						}
						
					}
					
					names[editRow] = String.valueOf( chars );
					return;
										
				}
				
				if( cursorPos == 9 ) {
					
					// The score is written through a new HiScores reloaded from storage, not
					// through the names and scoreValues copy, which only feeds this editor. Any
					// exception is ignored and the main menu opens regardless.
					try {
						
						HiScores 	highScores = new HiScores();
							highScores.reloadScores();
							highScores.insertScore( scoreValues[editRow], names[editRow] );
						
					} catch( Exception e ) { }
					
					setState( GS_MAIN_MENU );
					return;
										
				}
				
			}
			
		}
		
	/**********************************************************************/
	
		/*------------------------------------------------------------- */
		/* Credits														  */
		public final 		void	exitCredits() 		

		{ 
		
		// releaseImages leaves creditsImage alone, so it is cleared here as well.
		releaseImages();

			creditsImage = null;
		
		}
		
		/**
		 * Index of the credits page shown; advanced every 1500 ms by drawCredits and reset by
		 * enterCredits.
		 */
		int				creditIndex;
		
		/***************************************************************************/
		public final		void	drawCredits() {
			
			Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
			graphics.setFont( boldFont );
			
			drawMenuBackground();
				
			// y lies below the header strip and title, y2 above the footer text; height is the
			// room left around creditsImage, and half of it offsets both the image and the text
			// drawn on it.
			int x  = GameCanvas.screenWidth/2 - creditsImage.getWidth()/2;
			int y  = menuImage.getHeight()/8+ 2 + titleImage.getHeight() + 0;
			int y2 = GameCanvas.screenHeight - menuImage.getHeight()/8 - 0 - boldFont.getHeight();
			int height = ( y2-y ) - (creditsImage.getHeight());
		
			graphics.drawImage( creditsImage, x, y + height/2+6, 
									Graphics.LEFT | Graphics.TOP 
								);
								
				height /= 2;
			graphics.setColor( 255, 255, 255 );
			
			// Moves to the next page every 1500 ms, wrapping from the last page back to the first.
			if( ( System.currentTimeMillis() - lastTime ) > 1500 ) {
				
				creditIndex++;
				if( creditIndex > TextResources.credits.length-1 ) {
					
					creditIndex = 0;
				
				}
				
				lastTime = System.currentTimeMillis();
				
			}
			
			// Spreads the page's lines over the image using half the leftover height per line. For
			// example, a 120 px image with 4 lines of a 12 px font gives (120 - 48) / 4 / 2 = 9 px
			// between lines.
			int lineGap = creditsImage.getHeight() - TextResources.credits[ creditIndex ].length * boldFont.getHeight();
				lineGap /= ( TextResources.credits[ creditIndex ].length );
				lineGap /= 2;
				
			
			// Each line is centred on the image's middle column; rows step by font height - 3 plus
			// lineGap.
			for( int i = 0; i < TextResources.credits[ creditIndex ].length; i++ ) {
			
				graphics.drawString( TextResources.credits[ creditIndex ][i], GameCanvas.screenWidth/2-creditsImage.getWidth()/2 +
										( (creditsImage.getWidth()/2)-(boldFont.stringWidth( TextResources.credits[ creditIndex ][i] )/2) ),
										y + height + 6 + i*( boldFont.getHeight()-3 ) + creditsImage.getHeight()/7 + i*lineGap + 2,  //-3 cos there's a couple on invisible pixels at the bottom on the top row, and that made things look like they didnt spread out evenly :)
										Graphics.LEFT | Graphics.TOP 
									);

			}

			graphics.setColor( 0, 0, 0 );
			
			graphics.drawString( "Press Any Key", 
										GameCanvas.screenWidth/2 - TextResources.credits_font.stringWidth( "Press Any Key" )/2,
										GameCanvas.screenHeight - menuImage.getHeight()/8 - boldFont.getHeight() + 4, 
										Graphics.LEFT | Graphics.TOP 
									);
			
			
			if( isKeyDown( ANY_KEY ) ) {
				
				setState( GS_MAIN_MENU );
				
			}
			
		}
		
		/**
		 * Loads the shared menu images, then the credits picture; a failed load leaves
		 * creditsImage unset with no report. The page index and the 1500 ms page timer are reset.
		 */
		public final 		void	enterCredits() 		
		{ 
		
			clearKeys();
			loadImages();

			try {
				
				creditsImage = Image.createImage( "/LordaNix/gfx/creditscreen.png" );
				
			} catch( Exception e ) { }
			
			scrollIndex = 0;
			creditIndex = 0;
			lastTime = System.currentTimeMillis();
		
		}
		
	///	/******************************************************************/
	///	/*					  State and logic functions for:				  */
	///		/*-------------------------------------------------------------*/
	///		/*	Main Menu ( Title Screen )								   */
	
	public final 		void	exitTitle()			{ 
	
		releaseImages();
		
	}
		
		/***************************************************************************/
		public final		void	drawMainMenu() {
			
			// Draws TextResources.menuItems as a vertical list with selectIcon beside the row at
			// scrollIndex, then applies this frame's key releases.
			Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
			graphics.setFont( boldFont );
			
			drawMenuBackground();
			
			graphics.setColor( 0, 0, 0 );
			
			int y  = menuImage.getHeight()/8 + 2 + titleImage.getHeight() + 0;
			int y2 = GameCanvas.screenHeight - menuImage.getHeight()/8 - 0 - boldFont.getHeight();
			// height is the free space left after the items; half of it, plus 8, pushes the list
			// down near the middle of that space.
			int height = ( y2-y ) - ( TextResources.menuItems.length * boldFont.getHeight() );
		
			// The list starts left of centre by the full width of the first item, not half of it.
			int x = GameCanvas.screenWidth/2 - boldFont.stringWidth( TextResources.menuItems[0] );
	
			graphics.setClip( 0, 0, canvas.getWidth(), canvas.getHeight() );
			// The row pitch is font height - 1 (-4 + 3); the icon uses the same pitch, raised 3
			// px, so it follows scrollIndex.
			graphics.drawImage( selectIcon,
									x - selectIcon.getWidth()-2, 
									( y ) - 3 + ( ( height/2 + 8 ) + ( scrollIndex*( boldFont.getHeight() - 4+3) )),
									Graphics.LEFT | Graphics.TOP 
								);
			
			for( int i = 0; i < TextResources.menuItems.length; i++ ) {
				
				graphics.drawString( TextResources.menuItems[ i ], x, 
										( y ) + ( ( height/2 + 8 ) + ( i*( boldFont.getHeight() - 4+3) )), 
										Graphics.LEFT | Graphics.TOP 
									);

			}
			
			/* check for up/down movement: */
			if( isKeyDown( GameCanvas.DOWN ) || isKeyDown( '8' )) {
				
				scrollIndex++;
				// Wraps to the first item after the last one; UP below wraps the other way.
				if( scrollIndex >= TextResources.menuItems.length ) {
					
					scrollIndex = 0;
					
				}
				
			}
			
			if( isKeyDown( GameCanvas.UP ) || isKeyDown( '2' )) {
				
				scrollIndex--;
				if( scrollIndex < 0 ) {
					
					scrollIndex = TextResources.menuItems.length - 1;
					
				}
				
			}
			
			if( isKeyDown( '5' ) || isKeyDown( GameCanvas.FIRE )) {

				// Cases follow the order of TextResources.menuItems: 0 opens the new/load submenu,
				// 5 ends the application through the midlet, and any other index does nothing.
				switch( scrollIndex ) {
					
					case 0:
						setState( GS_LOAD_MENU );
						break;
						
					case 1:
						setState( GS_OPTIONS );
						break;
						
					case 2:
						setState( GS_HELP );
						break;
						
					case 3:
						setState( GS_HIGH_SCORES );
						break;
						
					case 4:
						setState( GS_CREDITS );
						break;
						
					case 5:
						canvas.midlet.destroyApp( false );
						break;
					
				}
				
			}
			
		}
		
		/***************************************************************************/
		public final 		void	enterTitle() 		{ 
		
			// The selection returns to the first item every time the menu is shown.
			clearKeys();
			loadImages();
			
			scrollIndex = 0;
		
		}

		
	///	/******************************************************************/
	
	///	/******************************************************************/
	///	/*					  State and logic functions for:				  */
		///	/*-------------------------------------------------------------*/
		///	/* START MENU													   */
		public final 		void	enterStartMenu()	{
		
			clearKeys();
			loadImages();

			scrollIndex = 0;
			
		}
		
		public final		void	exitStartMenu()		{ 
		
			releaseImages();
		
		}
		
		
		/***************************************************************************/
		public final		void	drawStartMenu() {
			
			// Three fixed rows with a gap of one twentieth of the free height, centred vertically
			// as a block. For example, 200 px free with a 12 px font gives distance 10 and an
			// offset of (200 - 66) / 2 + 4 = 71 px.
			Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
			graphics.setFont( boldFont );
			
			drawMenuBackground();
			
			graphics.setColor( 0, 0, 0 );
			
			int y  = menuImage.getHeight()/8 + 2 + titleImage.getHeight() + 0;
			int y2 = GameCanvas.screenHeight - menuImage.getHeight()/8 - 0;
			int height = ( y2-y );
			int distance = ( y2-y )/20;
			
			// x centres "New Game", and the other rows share its left edge.
			int x = GameCanvas.screenWidth/2 - boldFont.stringWidth( "New Game" )/2;
				y += ( height - ( 3 * (boldFont.getHeight() + distance ) ) )/2 +4;
				
			// The icon sits just left of the text, a quarter of its height above the selected
			// row's top.
			graphics.drawImage( selectIcon,
									x - selectIcon.getWidth(), 
									( y ) - selectIcon.getHeight()/4 + ( scrollIndex*( boldFont.getHeight() + distance) ),
									Graphics.LEFT | Graphics.TOP 
								);
			
			graphics.drawString( "New Game", x, y + 0 * ( boldFont.getHeight() + distance), 
									Graphics.LEFT | Graphics.TOP 
								);
			
			graphics.drawString( "Load Game", x, y + 1 * ( boldFont.getHeight() + distance ), 
									Graphics.LEFT | Graphics.TOP 
								);
			
			graphics.drawString( "Back", x, y + 2 * ( boldFont.getHeight() + distance ), 
									Graphics.LEFT | Graphics.TOP 
								);

			/* check for up/down movement: */
			if( isKeyDown( GameCanvas.DOWN ) || isKeyDown( '8' )) {
				
				scrollIndex++;
				if( scrollIndex > 2 ) {
					
					scrollIndex = 0;
					
				}
				
			}
			
			if( isKeyDown( GameCanvas.UP ) || isKeyDown( '2' ) ) {
				
				scrollIndex--;
				if( scrollIndex < 0 ) {
					
					scrollIndex = 2;
					
				}
				
			}
			
			if( isKeyDown( '5' ) || isKeyDown( GameCanvas.FIRE ) ) {

				// loadSavedGame must be set before setState, because enterGame reads it while
				// GS_GAME is entered.
				switch( scrollIndex ) {
					
					case 0:
						loadSavedGame = false;
						setState( GS_GAME );
						break;
						
					case 1:	
						loadSavedGame = true;
						setState( GS_GAME );
						break;
							 
					case 2:
						setState( GS_MAIN_MENU );
						break;
						
					
				}
				
			}
			
		}
		
	///	/******************************************************************/

	/**********************************************************************/
	/*					  State and logic functions for:				  */
		/*------------------------------------------------------------- */
		/*	Options															  */
		
		public final 		void	exitOptions() {
		
			
			// Options are saved through the pause screen however this screen is left (Back or
			// 'x'); startApp creates pauseScreen before any state is entered.
			pauseScreen.saveOptions();
		
		
		
		releaseImages();}
	
		/***************************************************************************/
		public final		void	drawOptions() 		{
			
			Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
			graphics.setFont( boldFont );
			
			drawMenuBackground();
			
			int y  = menuImage.getHeight()/8 + 2 + titleImage.getHeight() + 0;
			int y2 = GameCanvas.screenHeight - menuImage.getHeight()/8 - 0;
			int height = ( y2-y );
			int distance = ( y2-y )/20;
		
			// x comes from the width of the Level row with the first label, so the rows do not
			// shift as their values change.
			int x = GameCanvas.screenWidth/2 - boldFont.stringWidth( "Level    " + optionLabels[0] )/2;
			
			y += ( height - ( 3 * (boldFont.getHeight() + distance ) ) )/2 +6;
			
			graphics.drawImage( selectIcon,
									x - selectIcon.getWidth(), 
									( y ) - selectIcon.getHeight()/4 + ( scrollIndex*( boldFont.getHeight() + distance) ),
									Graphics.LEFT | Graphics.TOP 
								);
			
			graphics.setColor( 0, 0, 0 );
			
			// level 0 to 2 picks <EASY>, <MEDIUM> or <HARD>; soundOn 0 or 1 picks <OFF> or <ON> at
			// index 3 or 4.
			graphics.drawString( "Level    " + optionLabels[ level ],
									x, y + 0 * ( boldFont.getHeight() + distance), 
									Graphics.LEFT | Graphics.TOP 
								);
									
			graphics.drawString( "Sound    " + optionLabels[ 3+soundOn ],
									x, y + 1 * ( boldFont.getHeight() + distance ), 
									Graphics.LEFT | Graphics.TOP 
								);
			
			graphics.drawString( "Back", x, y + 2 * ( boldFont.getHeight() + distance ), 
									Graphics.LEFT | Graphics.TOP 
								);
			if( isKeyDown( GameCanvas.DOWN ) || isKeyDown( '8' )) {
				
				scrollIndex++;
				if( scrollIndex > 2 ) {
					
					scrollIndex = 0;
					
				}
				
			}
			
			if( isKeyDown( GameCanvas.UP ) || isKeyDown( '2' )) {
				
				scrollIndex--;
				if( scrollIndex < 0 ) {
					
					scrollIndex = 2;
					
				}
				
			}
			
			// FIRE acts on the selected row: level cycles 0, 1, 2, 0; sound flips between 0 and 1;
			// Back returns to the main menu.
			if( isKeyDown( '5' ) || isKeyDown( GameCanvas.FIRE ) ) {

					if( scrollIndex == 0 ) {
						
						level++;
						if( level > 2 ) {
							
							level = 0;
							
						}
						
					}
					
					if( scrollIndex == 1 ) {
						
						if( soundOn == 1 ) {
							
							soundOn = 0;
						
						} else soundOn = 1;
						
					}
					
					if( scrollIndex == 2 ) {
						
						setState( GS_MAIN_MENU );
						
					}

			}
			
			// 'x' leaves the screen from any row.
			if( isKeyDown( 'x' ) ) {
				
				setState( GS_MAIN_MENU );
				
			}
		}
		
	/**********************************************************************/
	
	/**********************************************************************/
	/*					  State and logic functions for:				  */
		/*------------------------------------------------------------- */
		/*	Game Screen														  */

		/***************************************************************************/
		public final		void	beginGame() {
			
			// Switching to GS_CHECK_SCORE runs the game's exit and enterCheckScore, which copies
			// SnowGame.score, before the game frees its resources; the high score check itself
			// runs in the next paint.
			setState( GS_CHECK_SCORE );
			
			game.releaseResources();
			
		}
		
		/**
		 * Each entry builds a new SnowGame and passes it this object, with collections run before
		 * and after creating it.
		 */
		public final 		void		enterGame() 	{ 
			
			clearKeys();
			System.gc();
			
			game = new SnowGame();
			game.start( this );
			
			paused = false;
			
			// loadSavedGame is true only after "Load Game". The saved state is then loaded into the
			// fresh game, and the flag is cleared so a later entry starts without loading.
			if( loadSavedGame ) {
				
				loadSavedGame = false;
				
				pauseScreen.loadState(); 
				
			}
			
			System.gc();
			
		}
		
		public final		void	collectGarbage() {
			System.gc();
		}
		
	/**********************************************************************/
	
	int score;
	
	/**
	 * Copies the static SnowGame.score so that checkHighScore and enterHighScoreEntry use the
	 * finished game's score.
	 */
	public final 		void		enterCheckScore() {
		
		score = SnowGame.score;
			
		}
	
		public final		void		checkHighScore() {
			
				// Runs as the draw routine of GS_CHECK_SCORE. A score above the value loadScores
				// returns goes to name entry; any other score goes straight to the high score
				// table.
				HiScores 	highScores = new HiScores();
				int currentHighScore = highScores.loadScores();
				
				if( score > currentHighScore ) {
					
					setState( GS_HIGH_SCORE_ENTRY );
					return;
				
				}
				
				setState( GS_HIGH_SCORES );
			
		}
		
	///	/******************************************************************/
	
	/**********************************************************************/
	/*					  State and logic functions for:				  */
		/*------------------------------------------------------------- */
		/*	Help Screen														  */

		public 		final 		void		exitHelp() {
		
			// Drops the help text and scroll graphic; releaseImages then frees the shared images.
			scrollImage = null;
			helpLines = null;
			
			releaseImages();
		
		}
		
			/***************************************************************************/
			public final		void	drawHelp() {
				 
				// Shows one page of helpLines starting at scrollIndex, with a three-part scroll
				// bar on the right; UP and DOWN move a whole page at a time.
				Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
				graphics.setFont( boldFont );
				
				drawMenuBackground();
				
				graphics.setColor( 0, 0, 0 );
				graphics.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
				
				int y  = menuImage.getHeight()/8+ 2 + titleImage.getHeight() + 0;
				int y2 = GameCanvas.screenHeight - menuImage.getHeight()/8 - 0 - ( boldFont.getHeight() - 1 );
				int height = ( y2-y );
				// Counts rows at font height + 1 per line, plus one. For example, height 150 with
				// a 13 px font gives 148 / 14 + 1 = 11 lines.
				int linesOnScreen = ( height-2 ) / ( boldFont.getHeight() + 1 ) + 1;
				
				int endIndex = scrollIndex + linesOnScreen;
				// Caps the end so the last page stops at the final line.
				if( endIndex >= helpLines.length ) {
					
					endIndex = helpLines.length;
					
				}
				
				for( int i = scrollIndex; i < endIndex; i++ ) {
					
					graphics.drawString( helpLines[i], 5, 
									15+y + ( i - scrollIndex )*boldFont.getHeight(), Graphics.LEFT | Graphics.TOP );
					
				}
				
				//draw up and down arrow areas:
				graphics.setClip( 
									( GameCanvas.screenWidth - 4 - scrollImage.getWidth() ), 
									(y+2), 
									scrollImage.getWidth(),
									scrollImage.getHeight()/3
									
								);
				
				// scrollImage holds three frames stacked vertically, each a third of its height;
				// the clip shows only the first, at the top of the track.
				graphics.drawImage( 
									scrollImage, 
									( GameCanvas.screenWidth - 4 - scrollImage.getWidth() ), 
									(y+2), 
									Graphics.LEFT | Graphics.TOP );
				
				graphics.setClip( ( GameCanvas.screenWidth - 4 - scrollImage.getWidth() ), 
									(y2-4), 
									scrollImage.getWidth(),
									scrollImage.getHeight()/3
								);
				
				// Drawing the image one frame higher puts its second frame inside the clip at the
				// bottom of the track.
				graphics.drawImage( scrollImage, ( GameCanvas.screenWidth - 4 - scrollImage.getWidth() ), 
									(y2-4)-scrollImage.getHeight()/3, 
									Graphics.LEFT | Graphics.TOP );

				/* draw the middle bit to represent where we are: */
				
				int movement = ( height-4 - ( scrollImage.getHeight()/3 ) * 2 ) * 1000 / Math.max( 1, helpLines.length-linesOnScreen );
				// movement is the track length per scroll line in thousandths of a pixel, so
				// fractions survive. For example, a 90 px track and 30 scrollable lines give 3000,
				// and scrollIndex 10 puts the marker 30 px down. Math.max avoids a division by
				// zero when every line fits.
				int markerOffset = scrollIndex * movement / 1000;
				
				graphics.setClip( ( GameCanvas.screenWidth - 4 - scrollImage.getWidth() ), 
									(y+1+scrollImage.getHeight()/3+markerOffset), 
									scrollImage.getWidth(),
									scrollImage.getHeight()/3
								);
				
				// Shifting the image up by two frames and one pixel shows the third frame, less
				// its top row, as the marker.
				graphics.drawImage( scrollImage, 
									( GameCanvas.screenWidth - 4 - scrollImage.getWidth() ), 
									(y+scrollImage.getHeight()/3+markerOffset)-2*(scrollImage.getHeight()/3), 
									Graphics.LEFT | Graphics.TOP 
								);
				
				graphics.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
				
				// DOWN pages forward and clamps so the last page stays full, never below 0; UP
				// pages back to no less than 0. Because of the else-if, UP is ignored in a frame
				// where DOWN was released.
				if( isKeyDown( GameCanvas.DOWN ) || isKeyDown( '8' ) ) {
					
					scrollIndex += linesOnScreen;
					if( scrollIndex > helpLines.length-linesOnScreen ) { scrollIndex = Math.max( 0, helpLines.length-linesOnScreen ); } //if we're at the barrier, go back
					
				} else if( isKeyDown( GameCanvas.UP ) || isKeyDown( '2' )) {
					
					scrollIndex -= linesOnScreen;
					if( scrollIndex < 0 ) { scrollIndex = 0; } //if we're at the barrier, go back
					
				}
				
				graphics.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
				
				graphics.drawString( "Back", GameCanvas.screenWidth-1,
										y2+2, 
										Graphics.TOP | Graphics.RIGHT 
									);
				
				// 'x' returns to the main menu; the "Back" label above is right-aligned at the
				// bottom.
				if( isKeyDown( 'x' ) ) {
					
					setState( GS_MAIN_MENU );
					
				}
				
			}
			
			/**
			 * Reads Help.txt twice: first to count newline bytes and size helpLines, then to split
			 * the bytes into those lines. Bytes after the last newline are not kept.
			 */
			public final		void	enterHelp() {
			
				clearKeys();
				loadImages();
				
				scrollIndex = 0;
				
				try {
					
					scrollImage = Image.createImage( "/LordaNix/gfx/scrollgfx.png" );
					
				} catch( Exception e ) { }
				
				InputStream	is 		= null;
				String 	line 	= "";
				
				try {

						is = getClass().getResourceAsStream( "/LordaNix/gfx/Help.txt" );
						
						int lines = 0;
						byte[] data = new byte[1];

						while( is.read( data ) != -1 ) {

							if( data[0] == '\n' ) {

								lines++;

							}

						}

						is.close();

					helpLines = new String[lines];

					is = getClass().getResourceAsStream( "/LordaNix/gfx/Help.txt" );
						int curLine=0;
					while( is.read( data ) != -1 ) {
						
						// Each single byte becomes a one-character string through the platform's
						// default encoding.
						String character = new String( data );
						
						if( character.endsWith( String.valueOf( '\n' ) ) ) {

							// Drops the last character gathered before the newline, which with CR
							// LF line ends is the CR. An empty line ending in a bare LF makes
							// substring throw; the catch below only prints it and leaves the
							// remaining entries null.
							line = line.substring( 0, line.length()-1 );
							
							helpLines[ curLine++ ] = line;
							
							line = "";

						} else {
							
							line = line.concat( character );
						
						}

					}

					is.close();

				} catch( Exception e ) {
					
					e.printStackTrace();
					
				}
				
			}
			
	///	/******************************************************************/


	/**********************************************************************/
	/*					  State and logic functions for:				  */
		/*------------------------------------------------------------- */
		/*	High Scores														  */
		
		public final void		exitHighScores()	{
			
				releaseImages();
		
		}
		
		/***************************************************************************/
		public final		void	drawHighScores() {
			
			Font boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
			graphics.setFont( boldFont );
			
			drawMenuBackground();
			
			int y  = menuImage.getHeight()/8 + 2 + titleImage.getHeight() + 0;
			int y2 = GameCanvas.screenHeight - menuImage.getHeight()/8 - 0 - boldFont.getHeight();
			int height = ( y2-y );
			int distance = ( y2-y )/40;
			
				// Centres five rows with a gap of one fortieth of the free height, then moves the
				// block 16 px down; rows actually step by font height + distance - 4.
				y += ( height - ( 5* (boldFont.getHeight() + distance ) ) )/2 + 16;
				
				graphics.setColor( 0, 0, 0 );
				graphics.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
			for( int i = 0; i < 5; i++ ) {
			
				
				
				// MIDP treats anchor 0 as TOP | LEFT. Names start one twelfth of the width in, and
				// scores are right-aligned one twelfth from the right edge.
				graphics.drawString( highScores.names[i], (GameCanvas.screenWidth/12),/*draw nicely on the left*/ 
										y + i * ( boldFont.getHeight() + distance-4 ),   0 );
										
				graphics.drawString( Integer.toString( highScores.scores[i] ), 
										(GameCanvas.screenWidth - GameCanvas.screenWidth/12) - 2,
										y + i * ( boldFont.getHeight() + distance-4), Graphics.TOP | Graphics.RIGHT );
										
			}
			
			graphics.drawString( "Press Any Key", 
										GameCanvas.screenWidth/2 - boldFont.stringWidth( "Press Any Key" )/2,
										GameCanvas.screenHeight - menuImage.getHeight()/8 - boldFont.getHeight() + 4, 
										Graphics.LEFT | Graphics.TOP 
									);
			
			if( isKeyDown( ANY_KEY ) ) {
				
				setState( GS_MAIN_MENU );
				
			}
			
				
		}
		
		/***************************************************************************/
		public final 		void	enterHighScores() 		{ 
		
			// Creates and reloads a new HiScores each time the screen opens; drawHighScores reads
			// its first five names and scores.
			loadImages();
			
			highScores = new HiScores();
			highScores.reloadScores();
	
		}
		
	/**********************************************************************/

	/**********************************************************************/
	
	public final				void	enterHighScoreEntry()	{
		// Builds an editable copy of the stored table, then opens a blank eight-character row at
		// the new score's rank.
		clearKeys();
		loadImages();
		
		/* insert this score into the high scores list( kinda long winded but dont edit it, it worx ) */
		try {
		
			HiScores hs = new HiScores();
			hs.reloadScores();
			for( int i = 0; i < hs.scores.length; i++ ) {
				
				names[i] = hs.names[i];
				scoreValues[i] = hs.scores[i];
							
			}
			
		} catch( Exception e ) { }
		
		/* insert this score into the table, pushing the lower ones up: */
		int index = 0;
		// Finds the first row the score beats and moves the rows below it down one, dropping the
		// last. For example, scores 500, 400, 300, 200, 100 and a score of 350 give index 2: rows
		// 2 and 3 move to 3 and 4, and 100 is lost.
		for( index = 0; index < 5; index++ ) {
			
			if( score > scoreValues[ index ] ) {
				
				for( int i = 4; i > index; i-- ) {
					
					names[i] = names[i-1];						
					scoreValues[i] = scoreValues[i-1];
					
				}
				
				editRow = index;
				cursorPos = 0;
				
				names[index] = "        ";
				scoreValues[index] = score;
				
				break;
								
			}
				
		}
		
		if( index == 5 ) setState( GS_MAIN_MENU );
	
	}
	
	/**********************************************************************/
	
	/******************************************************************/
	/* vars and funx for editing the name during high score entry	  */
	int 		editRow, cursorPos;
	/**
	 * Working copy of the five-row table for the entry screen; row editRow holds the new score and
	 * the name being edited.
	 */
	String[] 	names 		= new String[5];
	int[] 		scoreValues = new int[5];
	
		/* end */
	/******************************************************************/
	
	public final void loadState( 	DataInputStream in )							{ game.load( in );	}
	/**
	 * All five loads share one try, so a failure leaves that image and every later one at its
	 * previous value, with no report.
	 */
	public final void loadImages() {
		
		try {
			
			logoImage = Image.createImage( "/LordaNix/gfx/maxies.png" );
			menuImage = Image.createImage( "/LordaNix/gfx/menu.png" );
			titleImage = Image.createImage( "/LordaNix/gfx/title.png" );
			selectIcon = Image.createImage( "/LordaNix/gfx/selecticon.png" );
			scrollImage = Image.createImage( "/LordaNix/gfx/scrollgfx.png" );
						
		} catch( Exception e ) { }
		
	}

	/**
	 * Treats logoImage as a 2 by 2 grid and draws one quarter at (x, y): align 0 top-left, 1
	 * top-right, 2 bottom-left, 3 bottom-right. For example, an 80 by 60 logo with align 3 is
	 * drawn at (x - 40, y - 30) inside a 40 by 30 clip.
	 */
	public final void drawAnchoredLogo( 
						int align, 
						int x, 
						int y ) {
		
		int w = logoImage.getWidth()/2,
		
			h = logoImage.getHeight()/2;
			
		graphics.setClip( x, y, w, h );
	
		int realX = x, realY = y;
		
		if( align == 1 || align == 3 ) realX -= w;
		if( align == 2 || align == 3 ) realY -= h;
		
		graphics.drawImage( logoImage, realX, realY, Graphics.TOP | Graphics.LEFT );
		
		graphics.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
		
	}
	
	/**
	 * Paints the menu frame shared by the menu screens: the header strip for the state, the title
	 * image, a footer strip and one logo quarter. It needs menuImage, titleImage and logoImage
	 * from loadImages. States not listed use strip 0 and quarter 0.
	 */
	public final void drawMenuBackground() {
			
		graphics.setColor( 0xFF, 0xFF, 0xFF );
		graphics.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
		
		int menuItem = 0;
		int logo = 0;
		
		switch( state ) {

			case GS_MAIN_MENU:		menuItem = 2; logo = 3;	break;
			case GS_OPTIONS:		menuItem = 4; logo = 1;	break;
			case GS_HIGH_SCORES:	menuItem = 3; logo = 2;	break;
			case GS_HELP:			menuItem = 1; logo = 1;	break;
			case GS_HIGH_SCORE_ENTRY:menuItem = 5; logo = 2; break;
			case GS_LOAD_MENU:		menuItem = 2; logo = 3; break;
			case GS_CREDITS:		menuItem = 6; logo = 2; break;
		}
				
			/* draw the top menu items: */
			int itemHeight = menuImage.getHeight()/8;
			// menuImage is eight stacked strips. Drawing it menuItem strips higher shows one strip
			// in the clip. For example, a 256 px image gives 32 px strips, and menuItem 2 is drawn
			// at y = -62, showing rows 64 to 95.
			graphics.setClip( 2, 2, menuImage.getWidth(), itemHeight );
			graphics.drawImage( 
									menuImage, 
									2, 
									( 2 - menuItem * itemHeight ), 
									Graphics.LEFT | Graphics.TOP 
								);
	
			// The title sits 4 px over the bottom of the header strip and is clipped to one
			// strip's height.
			int y = ( 2 + itemHeight + 0 ) - 4;
			graphics.setClip( 4, y, menuImage.getWidth(), itemHeight );
			graphics.drawImage( titleImage, 4, y, Graphics.LEFT | Graphics.TOP );
			
		/* draw bottom menu items: */
			graphics.setClip( 
						
						( GameCanvas.screenWidth/2 - menuImage.getWidth()/2 ), 
						GameCanvas.screenHeight - 33 - 2 + 4, 
						GameCanvas.screenHeight,
						33 );
			
			// Placed so that the image's top strip falls inside the footer clip near the bottom of
			// the screen.
			graphics.drawImage( 
									menuImage, 
									( GameCanvas.screenWidth/2 - menuImage.getWidth()/2 ), 
									( GameCanvas.screenHeight - itemHeight - 0 ) + 4, 
									Graphics.LEFT | Graphics.TOP 
								);
			
			/* draw logo: */
			drawAnchoredLogo( logo, GameCanvas.screenWidth - logoImage.getWidth()/2 - 1, 1 );

			graphics.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
			
		}	
	
	public final void saveState(  DataOutputStream out )                        	{	game.save( out );	}
	/**
	 * Codes index keyStates directly, so they must lie from 0 to 127; 1 marks a key held.
	 */
	public final void pressKey( 		int keyCode )								{ keyStates[keyCode] = 1; }
	/**
	 * -1 marks a release not yet consumed; only this value makes isKeyDown true.
	 */
	public final void releaseKey( 	int keyCode )								{ keyStates[keyCode] = -1;}
	
	
	/* true once the key has been released and not yet consumed by resetKeyStates() */
	public final boolean isKeyDown( int keyCode ) {
		
		// ANY_KEY matches a pending release of any code from 0 to 127.
		if( keyCode == ANY_KEY ) {
			
			for( int i = 0; i < 128; i++ ) {
				
				if( isKeyDown( i ) ) return true;
				
			}
			
			return false;
			
		}
		
		if( keyStates[keyCode] == -1 ) return true;
		
		return false;
	
	}

	/**
	 * Clearing stateEntered first allows one state switch per frame; calling resetKeyStates after
	 * the dispatch means each release is seen by one frame's routine only.
	 */
	public final boolean paint( Graphics g ) {

		graphics = g;
		stateEntered = false;
		
		switch( state ) {

			case GS_SPLASH:			drawSplash();			break;
			case GS_MAIN_MENU:  	drawMainMenu();			break;
			case GS_GAME:		 	updateGame();			break;
			case GS_OPTIONS:		drawOptions();			break;
			case GS_HIGH_SCORES:	drawHighScores();		break;
			case GS_HELP:		 	drawHelp();				break;
			case GS_CREDITS:		drawCredits();			break;
			case GS_HIGH_SCORE_ENTRY:	drawHighScoreEntry();break;
			case GS_CHECK_SCORE:	checkHighScore();		break;
			case GS_LOAD_MENU:		drawStartMenu();		break;
			
		}
		
		resetKeyStates();
		
		return true;
	
	}
	
	/**
	 * Turns consumed releases back to idle and leaves held keys (1) alone; the return value is
	 * always 1.
	 */
	final int resetKeyStates() {

		for( int i = 0; i < 128; i++ ) {

			if( keyStates[i] == -1 ) {

				keyStates[i] = 0;

			}

		}
		
		return 1;

	}
	
	/**
	 * Reloads the menu images and selects the first row each time the options open.
	 */
	public final void enterOptions() {
				
		clearKeys();
		loadImages();
		
		scrollIndex = 0;
	
	}
	
	
	public final void updateGame() {
		/* if we're paused or a command to pause is received, 
		   do whatever we're supposed to be doing: */
		
		if( paused ) {
			
			// While paused, the pause screen draws and handles input. Choice 1 resumes and choice
			// 2 returns to the main menu; the game gets no input or rendering this frame.
			int choice = pauseScreen.render( graphics );
			
			if( choice == 1 ) {
				
				paused = !paused;
				
			}
			
			if( choice == 2 ) {
				
				setState( GS_MAIN_MENU );
								
			}
				
			return;
		}

		// When this frame pauses, the rest of it renders the game into the pause screen's buffer
		// instead of the canvas, because game.render below draws through graphics.
		if( isKeyDown( 'x' ) || pauseRequested ) {

			paused = !paused;
			pauseRequested = false;
			if( paused ) {
				
				graphics = pauseScreen.getBuffer();
				pauseScreen.setRecordName( "LordaNix" );
				
			}
			
		}

		// game.update runs only in frames where some key was released.
		if( isKeyDown( ANY_KEY ) ) {
			
			game.update();
			
		}
		
		if( isKeyDown( GameCanvas.LEFT ) || isKeyDown('4') ) {
			
			game.turnLeft();
			
		}

		if( isKeyDown( GameCanvas.RIGHT ) || isKeyDown( '6' ) ) {
			
			game.turnRight();
			
		}
		
		if( isKeyDown( GameCanvas.FIRE ) || isKeyDown( '5' ) ) {
			
			game.useStoredJump();
			
		}
		
		if( isKeyDown( GameCanvas.DOWN ) || isKeyDown( '8' ) ) {
			
			game.speedUp();
			
		}
		
		if( isKeyDown( GameCanvas.UP ) || isKeyDown( '2' ) ) {
			
			game.slowDown();
			
		}

		if( isKeyDown( GameCanvas.KEY_STAR ) ) {
			
			game.triggerFlip();
			
		}

		if( isKeyDown( GameCanvas.KEY_POUND ) ) {
			
			game.triggerFall();
		
		}
		
		if( isKeyDown( GameCanvas.KEY_NUM0 ) ) {
			
			game.triggerTumble();
			
		}
		
		// Renders only if none of the calls above switched state during this frame.
		if( state == GS_GAME) {
			
			game.render( graphics );
			graphics.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
			return;
		
		}
		
	}
	
	/**
	 * Called by the canvas when it is hidden during play, after it sets paused. Prepares the pause
	 * menu as the 'x' key does in updateGame.
	 */
	public final void pause() {
		
		pauseScreen.setRecordName( "LordaNix" );
		
	}
	  
	/**
	 * Setting state to -1 makes the first setState skip the exit step; the Font.getFont result is
	 * discarded.
	 */
	public final void startApp() {
		
		state = -1;
		exiting	= false;
		stateEntered = false;
		
		Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		
		// pauseScreen has to exist before any state is entered, because the options exit and the
		// game state call into it.
		pauseScreen = new PauseScreen( this );
		pauseScreen.setRecordName( "LordaNix" );
		// Options saved by exitOptions are loaded before the first screen appears.
		pauseScreen.loadOptions();
		
		showSplash();

	
	}

	
	
}
