package LordaNix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Runs one play session: map generation, scrolling, sprites, collisions, scoring, HUD and save
 * data. Most state is static, so every instance shares it and only one game can be active at a
 * time. The view moves down by scrollY over layers holding one chunk of mapRows rows, refilled
 * from tileMap.
 */
public final class SnowGame{

	private static int scrollSpeed;

	private static Random random;

	/**
	 * Lanes run 0 to 4, left to right. The lane sets the sideways drift in updateSanta (-4, -2, 0,
	 * +2, +4 px per frame) and indexes santaDirFrames.
	 */
	private static int santaLane;

	private static int santaFrameIndex;//which frame from frames array

	/**
	 * santaState values: 999 is riding idle in the current lane, 0 is the landing animation back
	 * to idle, 1 is the dying animation, 2 is jumping, 3 to 5 are stunts, and 6 is dead and
	 * waiting to lose a life. Values 0 to 5 also index santaFrames.
	 */
	private static int santaState;// falling, skidding

	/**
	 * Holds one of the state constants below, and render and update switch on it.
	 */
	private static int gameState;

	private int mapColumns;//number of horizontal tiles in map (no of elements in tile_map)

	private int mapRows;//number of vertical tiles

	private static int tileMap[][];//fixed game area map

	private static int collisionMap[][];//map with collisions

	private static int backgroundMap[][];//side of game area

	private Image panelImage;

	private Image textsImage,pointsImage;//points image

	public static int score;//points scored

	private static int lives;

	private static int levelNumber;//level counter

	private static Graphics graphics;

	private static LayerManager layers;

	private static TiledLayer groundLayer;//tiled map, floor

	private static TiledLayer collisionLayer;//tiled map, extras

	private static TiledLayer obstacleLayer;//tiled map, background for side of screen

	private int mapScroll;//current position on map to load next chunk

	private int extraCounter;

	private static int mapLength;//number of vertical tiles in map

	private Sprite santa,trails[];//character, main sprite with position, collision rects etc

	private static int presentCount=3;//number of present sprites

	private Sprite pickups[],powerup;//present sprite

	private int pickupTypes[];//variable to change one present image with different types

	private static int powerupType;//variable for powerup images (life, score etc)

	/**
	 * A bottom edge drops by scrollSpeed each scrolled frame. A value below 0 means the sprite has
	 * left the top, and it is then despawned.
	 */
	private int pickupBottoms[];//coord of bottom of area from top of map

	private static int powerupBottom;

	private Sprite penguin,yeti;//penguin and yeti enemies

	private static int penguinBottom,yetiBottom;

	private Sprite eskimo;//patrolling eskimo

	private static int eskimoBottom;

	private int eskimoDir;//direction of eskimo moving

	private static int penguinDir,yetiDir;//direction of moving penguin

	int scrollY;//vertical offset of the view window

	private static int frameCount;//global count of frames so can change animations according to this

	private static int presentsCollected;

	private int tileSize;

	private static int blinkTimer;

	private static boolean powerupActive;

	private static int idleFrameIndex;//frames for idle character

	private int pickupsSpawned;//number of presents spawned

	private static long lastScoreTick;

	private static boolean storedJump;

	/**
	 * The four text arrays form a ring of floating texts. The kind picks a cell of pointsImage (0
	 * to 8) or of textsImage (9 to 14).
	 */
	private static int textKinds[];//special text such as +50 or extra life

	private static int textX[];//coords of extra texts

	private static int textY[];

	private static int textQueueHead;

	private int textFrames[];//frame count of each floating text

	private static boolean textActive[];//if extra text message is showing

	private static int deathTimer;//timer for how long until restart after dying

	private static boolean invulnerable;//if character should be blinking and cant die

	private static int introY;//coordinate for Y intro message that floats up

	private String introLines[];//string array for intro story

	private Image gameOverImage;

	private static final int playIntro=0;

	private static final int readyToPlay=1;

	private static final int playing=2;

	private static final int hurt=6;

	private static final int gameOver=7;

	private static final int showGameOver=8;

	private static final int specialWin=9;

	private static final int getExtras=10;

	/**
	 * The row index is the present type 0 to 6, so type t flashes between frames 2t and 2t+1.
	 */
	private static int[][] pickupFrames={{0,1},{2,3},{4,5},{6,7},{8,9},{10,11},{12,13}};//frame pairs per present type, alternated to make presents flash

	private static int[][] santaFrames={{9,10},{5,6,7,8},{9,10,10,10,10,10},{11,12,13,14,15,14,13,12,11},
			{17,17,18,19,18,17,16},{20,21,22,21,20}};//frames for santa depending on state, for animation

	private static int[][] santaDirFrames={{4,4},{3,4},{2,2},{1,1},{0,0}};//character frames per lane when idling

	private Image overlayImage;

	private static int[][] eskimoFrames={{3,4,5},{0,1,2}};//frames for eskimo, side walking

	private int eskimoHeight=24,eskimoWidth=8;

	private static int[][] yetiFrames={{0,1,2,3},{6,7,8,9},{5},{10}};//frames for patrolling yeti

	private static int yetiStillA=2,yetiStillB=3;

	private static int yetiLeft=0,yetiRight=1;

	private static int[][] penguinFrames={{0,1,2},{4,5,6},{3}};

	private static int penguinStill=2;

	private static int penguinLeft=0,penguinRight=1;

	private static int[][] grinchFrames={{0,1},{0,1,2,0},{5,4},{5,4,3,5}};

	private Image scoreImage;//image for score number

	private int scoreX=38;//x of score digits

	private Image powerupsImage,pickupsImage;

	private int yetiHeight=29;

	private static int penguinHeight=16;

	private int grinchHeight=26,grinchWidth=18;

	private int yetiWidth=28;

	private static int grinchBottom;

	private static boolean grinchAttacking;

	private static int grinchState;

	private static int powerupFrames[][]={{0,1},{2,3},{4,5},{6,7},{8,9}};

	private static int powerupWidth=16;

	private static int powerupHeight=24;

	private static int santaWidth=32;

	private static int santaHeight=40;

	private static int penguinWidth=16;

	private SantaScreens listener;

	/**
	 * scrollSpeed stays between this value and baseScrollSpeed+3, that is 3 to 6 px per frame.
	 */
	private static final int baseScrollSpeed=3;

	private static int comboCount=0;

	public SnowGame(){
		tileSize=10;//width
		scrollY = 0;
	}

	/**
	 * Moves past waiting screens: the intro goes straight to play, game over starts a new game,
	 * and on the results screen it hurries the count along.
	 */
	public final void update() {
		switch(gameState) {
			case playIntro:
			case readyToPlay://remove the intro screen
				gameState=playing;
				introLines=null;
				overlayImage=null;
				System.gc();
				break;
			case showGameOver:
				listener.beginGame();
				break;
			case specialWin:
			case getExtras:
				// Adding 20 makes the next drawResults call pass its >20 check, so the next row is
				// counted at once instead of after 21 frames.
				resultTimer+=20;
				// resultIndex reaches 6 only after all six rows have been added to the score. The
				// counters then reset and the next level starts.
				if(resultIndex==resultCounts.length) {
					resultIndex=0;
					resultTimer=0;
					pickupsSpawned=0;
					presentsCollected=0;
					levelNumber++;
					gameState=playing;
					overlayImage=null;
					for(int i=0;i<resultCounts.length;i++) resultCounts[i]=0;
					System.gc();
				}
				break;
		}
	}


	public final void slowDown() {
		// Floor of 3 px per frame, and the speed changes only while playing.
		if(gameState==playing&&scrollSpeed>baseScrollSpeed)
		scrollSpeed--;
	}

	public final void turnRight() {
		if(santaLane!=4) santaLane++;
	}

	public final void turnLeft() {
		if(santaLane!=0) santaLane--;
	}

	/**
	 * Only the riding states 0 and 999 are changed, so dying, jump and stunt animations keep
	 * running. A stored type 1 powerup turns this into a jump, the only state in which stunts can
	 * start.
	 */
	public final void useStoredJump() {

		//set back to running after pause
		if(santaState!=hurt&&santaState!=1&&santaState!=2&&santaState!=3&&santaState!=4&&santaState!=5) {
			if(storedJump) {
			santaState=2;
			storedJump=false;
			} else santaState=0;
		}
		
	}

	public final void speedUp() {
		// Ceiling of baseScrollSpeed+3 = 6.
		if(gameState==playing&&scrollSpeed<baseScrollSpeed+3)
		scrollSpeed++;
	}

	/**
	 * Writes into the next of four slots and wraps the head to 0. A fifth text therefore
	 * overwrites the oldest slot even while it is showing, and that slot's height and frame
	 * counter are not reset here.
	 */
	private final void queueEffect(int kind,int x) {
		textKinds[textQueueHead]=kind;
		textX[textQueueHead]=x;
		textActive[textQueueHead]=true;
		textQueueHead++;
		if(textQueueHead==textKinds.length) textQueueHead=0;
	}

	/**
	 * Stunts start only mid-jump (state 2), each from frame 0. The stunt's score is added when its
	 * animation ends in updateSanta.
	 */
	public final void triggerTumble() {
		if(santaState==2) {
			listener.sound.playSound(3);
			queueEffect(12,santa.getX()-textsImage.getWidth()/4);
			santaState=5;
			santaFrameIndex=0;
		}
	}


	public final void triggerFlip() {
		if(santaState==2) {
			listener.sound.playSound(3);
			queueEffect(13,santa.getX()-textsImage.getWidth()/4);
			santaState=4;
			santaFrameIndex=0;
		}
	}


	public final void triggerFall() {
		if(santaState==2) {
			listener.sound.playSound(3);
			queueEffect(14,santa.getX()-textsImage.getWidth()/4);
			santaState=3;
			santaFrameIndex=0;
		}
	}

	//code to load an existing game from saved data
	public final void load(DataInputStream in) {
		// Reads fields in exactly the order save writes them, so any change to one method must be
		// mirrored in the other. frameCount and score are ints; every other number is a 16-bit
		// short, so only values from -32768 to 32767 come back unchanged. start must have run
		// first, because the sprites and layers set here are created there. An IOException stops
		// reading partway and keeps whatever was already read.
		try{
			scrollY=in.readShort();
			gameState=in.readShort();
			levelNumber=in.readShort();
			storedJump=in.readBoolean();
			invulnerable=in.readBoolean();
			blinkTimer=in.readShort();
			mapLength=in.readShort();//number of vertical tiles in map
			mapScroll=in.readShort();//current map scroll position number
			extraCounter=in.readShort();
			frameCount=in.readInt();
			pickupsSpawned=in.readShort();
			lives=in.readShort();
			presentsCollected=in.readShort();
			score=in.readInt();
			deathTimer=in.readShort();

			comboCount=in.readShort();
			//load main character detail
			santa.setPosition(in.readShort(), in.readShort());
			scrollSpeed=in.readShort();
			santaLane=in.readShort();
			idleFrameIndex=in.readShort();
			santaFrameIndex=in.readShort();
			santaState=in.readShort();

			//load each present
			for(int k=0;k<pickups.length;k++) {
				pickupActive[k]=in.readBoolean();
				pickups[k].setVisible(pickupActive[k]);
				pickupTypes[k]=in.readShort();
				pickupBottoms[k]=in.readShort();
				pickups[k].setPosition(in.readShort(), in.readShort());
				// LayerManager.insert first removes a layer that is already present, so each
				// present ends up at index k whether or not it was in the manager.
				layers.insert(pickups[k], k);
			}

			//penguin
			penguin.setPosition(in.readShort(), in.readShort());
			penguinDir=in.readShort();
			penguin.setFrameSequence(penguinFrames[penguinDir]);
			penguin.setVisible(in.readBoolean());
			penguinBottom=in.readShort();

			//yeti
			yeti.setPosition(in.readShort(), in.readShort());
			yetiDir=in.readShort();
			yeti.setFrameSequence(yetiFrames[yetiDir]);
			yeti.setVisible(in.readBoolean());
			yetiBottom=in.readShort();

			//grinch
			grinch.setPosition(in.readShort(), in.readShort());
			grinchState=in.readShort();
			grinchAttacking=in.readBoolean();

			grinch.setFrameSequence(grinchFrames[grinchState]);
			grinch.setVisible(in.readBoolean());
			grinchBottom=in.readShort();

			//esk
			eskimo.setPosition(in.readShort(), in.readShort());
			eskimoDir=in.readShort();
			eskimo.setFrameSequence(eskimoFrames[eskimoDir]);
			eskimo.setVisible(in.readBoolean());
			eskimoBottom=in.readShort();

			//powerup
			powerup.setPosition(in.readShort(), in.readShort());
			powerupType=in.readShort();
			powerupActive=in.readBoolean();
			powerup.setVisible(powerupActive);
			powerupBottom=in.readShort();
			// Index 0 is the topmost layer.
			layers.insert(powerup, 0);//load the map back in the correct positions
			// Ground and collision cells are interleaved per cell, row by row, matching save.
			for(int k=0;k<mapRows;k++) {//order is from value of horizontal position i starting from 0 on the left, so like 0,1,2
				for(int j=0;j<mapColumns;j++) {
					groundLayer.setCell(j,k,in.readShort());
					collisionLayer.setCell(j,k,in.readShort());
				}
			}
			// Only the first two of obstacleLayer's three columns are stored, matching
			// backgroundMap's width of 2.
			for(int k=0;k<mapRows;k++) {//side columns
				for(int j=0;j<2;j++) {
					obstacleLayer.setCell(j,k,in.readShort());
				}
			}
			//now read them back into the array of actual tiles that is used for collisions with map tiles
			int loadNum = in.readShort();
			// loadNum is the count of tileMap rows beyond the on-screen chunk, written by save
			// just before these rows.
			for(int k=mapScroll;k<mapScroll+mapRows+loadNum&&k<mapLength;k++) {
				for(int j=0;j<mapColumns;j++) {
					tileMap[j][k]=in.readShort();
					collisionMap[j][k]=in.readShort();
				}
			}
			for(int k=mapScroll;k<mapScroll+mapRows&&k<mapLength;k++) {
				for(int j=0;j<2;j++) {
					backgroundMap[j][k]=in.readShort();
				}
			}
		}
		 catch(IOException ex){ex.printStackTrace();}

	}

	//code to save the current game
	public final void save(DataOutputStream out) {
		try{
			// Same field order as load.
			out.writeShort(scrollY);
			out.writeShort(gameState);
			out.writeShort(levelNumber);
			out.writeBoolean(storedJump);
			out.writeBoolean(invulnerable);
			out.writeShort(blinkTimer);
			out.writeShort(mapLength);
			out.writeShort(mapScroll);
			out.writeShort(extraCounter);
			out.writeInt(frameCount);
			out.writeShort(pickupsSpawned);
			out.writeShort(lives);
			out.writeShort(presentsCollected);
			out.writeInt(score);
			out.writeShort(deathTimer);
			out.writeShort(comboCount);
			//main character detail
			out.writeShort(santa.getX());
			out.writeShort(santa.getY());
			out.writeShort(scrollSpeed);
			out.writeShort(santaLane);
			out.writeShort(idleFrameIndex);
			out.writeShort(santaFrameIndex);
			out.writeShort(santaState);

			//each present
			for(int k=0;k<pickups.length;k++) {
				out.writeBoolean(pickupActive[k]);
				out.writeShort(pickupTypes[k]);
				out.writeShort(pickupBottoms[k]);
				out.writeShort(pickups[k].getX());
				out.writeShort(pickups[k].getY());
			}

			//penguin
			out.writeShort(penguin.getX());
			out.writeShort(penguin.getY());
			out.writeShort(penguinDir);
			out.writeBoolean(penguin.isVisible());
			out.writeShort(penguinBottom);

			//yeti
			out.writeShort(yeti.getX());
			out.writeShort(yeti.getY());
			out.writeShort(yetiDir);
			out.writeBoolean(yeti.isVisible());
			out.writeShort(yetiBottom);

			//grinch
			out.writeShort(grinch.getX());
			out.writeShort(grinch.getY());
			out.writeShort(grinchState);
			out.writeBoolean(grinchAttacking);
			out.writeBoolean(grinch.isVisible());
			out.writeShort(grinchBottom);

			//esk
			out.writeShort(eskimo.getX());
			out.writeShort(eskimo.getY());
			out.writeShort(eskimoDir);
			out.writeBoolean(eskimo.isVisible());
			out.writeShort(eskimoBottom);

			//powerup
			out.writeShort(powerup.getX());
			out.writeShort(powerup.getY());
			out.writeShort(powerupType);
			out.writeBoolean(powerupActive);
			out.writeShort(powerupBottom);
			// Each column of each row is written as its ground cell followed by its collision
			// cell, the same order load reads.
			for(int k=0;k<mapRows;k++) {
				for(int j=0;j<mapColumns;j++) {
					out.writeShort(groundLayer.getCell(j,k));
					out.writeShort(collisionLayer.getCell(j,k));
				}
			}
			for(int k=0;k<mapRows;k++) {//side columns
				for(int j=0;j<2;j++) {
					out.writeShort(obstacleLayer.getCell(j,k));
				}
			}
			//count the rows stored beyond the visible part; rows past mapLength don't exist, and
			//scrollMap starts again at row 0 before it needs them
			int extraRows=0;
			for(int k=mapScroll+mapRows;k<mapScroll+mapRows+30&&k<mapLength;k++) {
				for(int j=0;j<mapColumns;j++) {
					if(tileMap[j][k]!=0&&collisionMap[j][k]!=0) {
						if(j==mapColumns) {
							k=mapScroll+mapRows+30;
						}
					}else{
						j=mapColumns;
					}
				}
				extraRows++;
			}
			// The row count goes out before the rows, so load knows how many tileMap rows to read
			// back.
			out.writeShort(extraRows);
			for(int k=mapScroll;k<mapScroll+mapRows+extraRows&&k<mapLength;k++) {
				for(int j=0;j<mapColumns;j++) {
					out.writeShort(tileMap[j][k]);
					out.writeShort(collisionMap[j][k]);
				}
			}
			for(int k=mapScroll;k<mapScroll+mapRows&&k<mapLength;k++) {
				for(int j=0;j<2;j++) {
					out.writeShort(backgroundMap[j][k]);
				}
			}
		}
		 catch(IOException ex){ex.printStackTrace();}

	}

	/**
	 * Called once per frame. frameCount drives all the "every n frames" timing.
	 */
	public final void render(Graphics g) {
		graphics=g;
		frameCount++;
		switch(gameState) {
			case playIntro://show screen first
				// This setup state lasts a single frame and then hands over to readyToPlay, which
				// draws the rising text.
				introLines=new String[]{"Oh no!! Disaster has","struck Christmas! Santa","was testing his new","super sled and one of","the present bags fell.","With your help and that","of his snowboard, Santa","must get as many","presents as he can."};
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				graphics.setColor(0xFFFFFF);//white
				gameState=readyToPlay;
				// The text starts just below the screen and rises 1 px per frame.
				introY=GameCanvas.screenHeight;
				try {
					overlayImage=Image.createImage("/LordaNix/gfx/overlay.png");
				}
				catch(IOException e){
					e.printStackTrace();
				}
				break;
			case readyToPlay://if ready to play just let scroll up as message above
				layers.setViewWindow(0,scrollY,GameCanvas.screenWidth,
						GameCanvas.screenHeight);
				layers.paint(graphics,0,0);
				drawIntro();
				break;
			case playing://show moving sprites and update position and map
				updateSanta();
				updatePickups();
				updatePowerup();
				updateEskimo();
				updateEnemies();
				layers.setViewWindow(0,scrollY,GameCanvas.screenWidth,
				GameCanvas.screenHeight);
				// No scrolling and no score tick while dying (1) or dead (6). updateSanta also
				// stops moving santa down in those states, so he stays put on screen.
				if(santaState!=1&&santaState!=hurt){
					// Santa moves down by the same scrollSpeed in updateSanta, so he keeps a fixed
					// screen height while the world moves past.
					scrollY+=scrollSpeed;
					penguinBottom-=scrollSpeed;
					eskimoBottom-=scrollSpeed;
					grinchBottom-=scrollSpeed;
					yetiBottom-=scrollSpeed;
					powerupBottom-=scrollSpeed;
					for(int i=0;i<pickupBottoms.length;i++) pickupBottoms[i]-=scrollSpeed;
					// One point per second of riding, measured by the clock rather than by frames.
					if(System.currentTimeMillis()-lastScoreTick>1000) {
						score++;
						lastScoreTick=System.currentTimeMillis();
					}
				}
				layers.paint(graphics,0,0);
				drawEffects();//effects from pickups
				drawHud();
				// Once the view has moved more than a screen height, scrollMap copies the next
				// chunk into the layers and every sprite whose bottom is below that height, one
				// still showing at the top edge too, is moved back up by one screen height.
				// Coordinates therefore stay inside the layers' mapRows rows, and santa returns to
				// the start height screenWidth/8.
				if(scrollY>GameCanvas.screenHeight) {//when screen scrolls off bottom then y scroll back to 0
					scrollMap();
					santa.setPosition(santa.getX(),GameCanvas.screenWidth/8);
					//check rest of enemies to reset scrolling
					if(yeti.getY()+yeti.getHeight()>GameCanvas.screenHeight) {
						yeti.setPosition(yeti.getX(),yeti.getY()-GameCanvas.screenHeight);
						yetiBottom=yeti.getY()+yeti.getHeight();
					}
					if(penguin.getY()+penguin.getHeight()>GameCanvas.screenHeight) {
						penguin.setPosition(penguin.getX(),penguin.getY()-GameCanvas.screenHeight);
						penguinBottom=penguin.getY()+penguin.getHeight();
					}
					if(grinch.getY()+grinch.getHeight()>GameCanvas.screenHeight) {
						grinch.setPosition(grinch.getX(),grinch.getY()-GameCanvas.screenHeight);
						grinchBottom=grinch.getY()+grinch.getHeight();
					}
					for(int i=0;i<pickups.length;i++) {
						if(pickupActive[i]&&pickups[i].getY()+pickups[i].getHeight()>GameCanvas.screenHeight) {
							pickups[i].setPosition(pickups[i].getX(),pickups[i].getY()-GameCanvas.screenHeight);
							pickupBottoms[i]=pickups[i].getY()+pickups[i].getHeight();
						}
					}
					if(powerup.getY()+powerup.getHeight()>GameCanvas.screenHeight) {
						powerup.setPosition(powerup.getX(),powerup.getY()-GameCanvas.screenHeight);
						powerupBottom=powerup.getY()+powerup.getHeight();
					}
					if(eskimo.getY()+eskimo.getHeight()>GameCanvas.screenHeight) {
						eskimo.setPosition(eskimo.getX(),eskimo.getY()-GameCanvas.screenHeight);
						eskimoBottom=eskimo.getY()+eskimo.getHeight();
					}
				scrollY=0;
				}
				break;
			case gameOver:
				try {
					gameOverImage=Image.createImage("/LordaNix/gfx/game_over.png");
				}
				catch(IOException e) {
					e.printStackTrace();
				}
				gameState=showGameOver;
				// Start time of the 3-second game over screen.
				gameOverStart=System.currentTimeMillis();
				break;
			case showGameOver:
				graphics.drawImage(gameOverImage,0,0,Graphics.TOP|Graphics.LEFT);
				if(System.currentTimeMillis()-gameOverStart>3000) listener.beginGame();
				break;
			case specialWin:
				gameState=getExtras;
				try {
					overlayImage=Image.createImage("/LordaNix/gfx/overlay.png");
				}
				catch(IOException e){
					e.printStackTrace();
				}
				break;
			case getExtras:
				drawResults();
				break;
		}
	}

	long gameOverStart;

	int timeCounter;

	/**
	 * The overlay is tiled with <= so a partial tile still covers the right and bottom edges.
	 */
	private final void drawIntro() {
		//make background transparent slightly
		for(int i=0;i<=GameCanvas.screenWidth;i+=overlayImage.getWidth()) {
			for(int j=0;j<=GameCanvas.screenHeight;j+=overlayImage.getHeight()) {
				graphics.drawImage(overlayImage,i,j,Graphics.TOP|Graphics.LEFT);
			}
		}
		int spaceBetweenLines=graphics.getFont().getHeight()/4;
		introY--;//scroll lines
		timeCounter++;
		// Play starts when the last line has fully left the top, and this equality relies on
		// introY dropping by exactly 1 per frame. For example, font height 12 gives a gap of 3, so
		// 9 lines end at -135.
		if(introY==-introLines.length*(spaceBetweenLines+graphics.getFont().getHeight())) gameState=playing;
		for(int i=0;i<introLines.length;i++) {
			// Four black copies, each offset one pixel left, right, up or down, form an outline
			// under the white line.
			graphics.setColor(0x000000);//shadows
			graphics.drawString(introLines[i],-1+(GameCanvas.screenWidth
						-graphics.getFont().stringWidth(introLines[i]))/2,
						introY+i*(spaceBetweenLines
						+graphics.getFont().getHeight()),Graphics.TOP|Graphics.LEFT);
			graphics.drawString(introLines[i],1+(GameCanvas.screenWidth
					-graphics.getFont().stringWidth(introLines[i]))/2,
					introY+i*(spaceBetweenLines+graphics.getFont().getHeight()),
					Graphics.TOP|Graphics.LEFT);
			graphics.drawString(introLines[i],(GameCanvas.screenWidth
					-graphics.getFont().stringWidth(introLines[i]))/2,
					-1+introY+i*(spaceBetweenLines+graphics.getFont().getHeight()),
					Graphics.TOP|Graphics.LEFT);
			graphics.drawString(introLines[i],(GameCanvas.screenWidth
					-graphics.getFont().stringWidth(introLines[i]))/2,
					1+introY+i*(spaceBetweenLines+graphics.getFont().getHeight()),
					Graphics.TOP|Graphics.LEFT);
			graphics.setColor(0xFFFFFF);//white
			graphics.drawString(introLines[i],(GameCanvas.screenWidth
					-graphics.getFont().stringWidth(introLines[i]))/2,
					introY+i*(spaceBetweenLines
					+graphics.getFont().getHeight()),Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * Must run before any other method, because it builds the maps, sprites and layers the rest
	 * use. Exceptions are only printed, which leaves the game partly built.
	 */
	public final void start(SantaScreens listener) {
		try {
			resultCounts=new int[6];//what characters were picked up at game end
			// A chunk is two screens tall. For example, screenHeight 160 and tileSize 10 give
			// mapRows 32 and mapLength 70*16 = 1120, and width 128 gives mapColumns 13.
			mapRows=GameCanvas.screenHeight/tileSize*2;//rows of map
			mapLength=70*(mapRows / 2);
			mapColumns=GameCanvas.screenWidth/tileSize+1;
			tileMap=new int[mapColumns][mapLength];
			collisionMap=new int[mapColumns][mapLength];
			backgroundMap=new int[2][mapLength];//for map on sides
			mapScroll=0;
			this.listener=listener;
			scrollSpeed=baseScrollSpeed;
			score=0;
			layers=new LayerManager();
			random=new Random(System.currentTimeMillis());
			santaLane=2;
			idleFrameIndex=0;
			santaFrameIndex=0;
			// 999 is the idle riding state in updateSanta.
			santaState=999;//so starts idle
			frameCount=0;//frames
			gameState=playIntro;//beginning screen
			levelNumber=0;
			powerupActive=false;
			storedJump=false;
			pickupsSpawned=0;
			// Blinking makes santa immune for the first 41 frames.
			invulnerable=true;//flashing begins
			pointsImage=Image.createImage("/LordaNix/gfx/points.png");
			textsImage=Image.createImage("/LordaNix/gfx/texts.png");
			Image santaImage=Image.createImage("/LordaNix/gfx/santa.png");
			santa=new Sprite(santaImage,santaWidth,santaHeight);//character
			santa.setPosition(GameCanvas.screenWidth/2-santaWidth/2,GameCanvas.screenWidth/8);
			santa.setFrame(2);
			// The hit box covers only the lower middle of the 32x40 frame: x 10, y 25, size 10x10.
			santa.defineCollisionRectangle(santaWidth/3,santaHeight/2+santaHeight/8,santaWidth/3,santaHeight/4);
			textKinds=new int[4];
			textActive=new boolean[4];
			textX=new int[4];
			textY=new int[4];
			textFrames=new int[4];
			textQueueHead=0;
			//start height of floating texts
			for(int i=0;i<textY.length;i++) textY[i]=GameCanvas.screenWidth/8+santa.getHeight()/2;
			Image penguinImage=Image.createImage("/LordaNix/gfx/penguin.png");
			penguin=new Sprite(penguinImage,penguinWidth,penguinHeight);
			penguin.defineCollisionRectangle(penguinWidth/4,penguinHeight/4,penguinWidth/2,penguinHeight/2);
			penguin.setVisible(false);//meaning not on screen
			Image yetiImage=Image.createImage("/LordaNix/gfx/yeti.png");
			yeti=new Sprite(yetiImage,yetiWidth,yetiHeight);
			yeti.defineCollisionRectangle(yetiWidth/4,yetiHeight/4,yetiWidth/2,yetiHeight/2);
			yeti.setVisible(false);
			Image grinchImage=Image.createImage("/LordaNix/gfx/grinch.png");
			grinch=new Sprite(grinchImage,grinchWidth,grinchHeight);
			// The box is inset by a sixth. For 18x26 it sits at 3,4 with size 6x10.
			grinch.defineCollisionRectangle(grinchWidth/6,grinchHeight/6,grinchWidth-4*(grinchWidth/6),grinchHeight-4*(grinchHeight/6));
			grinch.setVisible(false);
			Image projectilesImage=Image.createImage("/LordaNix/gfx/projectiles.png");
			grinchProjectile=new Sprite(projectilesImage,projectileWidth,projectileHeight);
			grinchProjectile.setFrame(1);
			grinchProjectile.defineCollisionRectangle(0,0,5,5);
			//eskimo
			Image eskimoImage=Image.createImage("/LordaNix/gfx/eskimo.png");
			eskimo=new Sprite(eskimoImage,eskimoWidth,eskimoHeight);
			eskimo.setVisible(false);
			pickups=new Sprite[presentCount];
			pickupTypes=new int[presentCount];
			pickupActive=new boolean[presentCount];
			pickupBottoms=new int[presentCount];
			pickupsImage=Image.createImage("/LordaNix/gfx/pickups_snow.png");
			for(int i=0;i<presentCount;i++) {
				// The sheet holds 14 frames side by side, two for each of the seven present types.
				pickups[i]=new Sprite(pickupsImage,pickupsImage.getWidth()/14,pickupsImage.getHeight());
			}
			powerupsImage=Image.createImage("/LordaNix/gfx/powerups.png");
			powerup=new Sprite(powerupsImage,powerupWidth,powerupHeight);
			powerup.setVisible(false);
			powerupBottom = 0;
			Image tilesImage=Image.createImage("/LordaNix/gfx/tile_sheet.png");
			// obstacleLayer is three columns wide, and only columns 0 and 1 are filled from
			// backgroundMap.
			obstacleLayer=new TiledLayer(3, mapRows, tilesImage, this.tileSize, this.tileSize);
			groundLayer=new TiledLayer(mapColumns,mapRows,tilesImage,tileSize,tileSize);
			collisionLayer=new TiledLayer(mapColumns,mapRows,tilesImage,tileSize,tileSize);
			// generateMap and scrollMap fill the layers with the first chunk and advance
			// mapScroll.
			generateMap();
			scrollMap();//load whole map first
			loadImages();
			layers.append(groundLayer);// layers appended first are drawn on top
			layers.append(santa);
			layers.append(eskimo);//eskimo after character but in front of yeti/penguins
			layers.append(grinchProjectile);
			layers.append(grinch);
			layers.append(obstacleLayer);
			layers.append(penguin);
			layers.append(yeti);
			layers.append(powerup);
			layers.append(collisionLayer);
			Image trailsImage=Image.createImage("/LordaNix/gfx/trails.png");
			// Six trail sprites are reused in turn, one repositioned per frame.
			trails=new Sprite[6];
			for(int i=0;i<trails.length;i++) {
				trails[i]=new Sprite(trailsImage,8,8);
				trails[i].setPosition(santa.getX()+santa.getWidth()/2,
						santa.getY()+3);
				layers.append(trails[i]);
			}
			TiledLayer fillLayer=new TiledLayer(mapColumns,mapRows,
			tilesImage,tileSize,tileSize);
			int [][] fillMap = LevelMaps.getFixedTiles();
			for(int i=0;i<mapRows;i++) {
				for(int j=0;j<mapColumns;j++) {
					fillLayer.setCell(j,i,fillMap[i%2][j%2]);//repeating 2x2 pattern
				}
			}
			// Appended last, so it is painted beneath every other layer.
			layers.append(fillLayer);
		} catch(Exception error){
			System.out.println("Error on initialize SnowGame : "+error);
		}
	}

	/**
	 * Also resets lives to 3 and presents and score to 0.
	 */
	private final void loadImages() {
		try {
			lives=3;
			presentsCollected=0;
			score=0;
			panelImage=Image.createImage("/LordaNix/gfx/panel_boxes2.png");
			scoreImage=Image.createImage("/LordaNix/gfx/score_numbers.png");
		} catch(IOException e) {
			System.out.println(e);
		}
	}



	private static int resultIndex;//number of result rows shown so far

	private static int resultTimer;

	private static int[] resultCounts;

	/**
	 * Adds one result row every 21 frames, or sooner when update adds 20 to resultTimer. Row i
	 * shows present frame 2*i, its count, and the count times its weight: 1 for rows 0 and 3, 3
	 * for rows 2 and 4, 5 for rows 1 and 5. For example, 4 presents in row 1 give 20 points.
	 */
	private final void drawResults()
	{
		for(int i=0;i<=GameCanvas.screenWidth;i+=overlayImage.getWidth()) {//draw overlay as background
			for(int j=0;j<=GameCanvas.screenHeight;j+=overlayImage.getHeight())	{
				graphics.drawImage(overlayImage,i,j,Graphics.TOP|Graphics.LEFT);//draws overlay
			}
		}
		// The clip and offset show one 60x14 cell of textsImage.
		graphics.setClip(34,1,60,14);
		graphics.drawImage(textsImage,34,-83,Graphics.TOP|Graphics.LEFT);
		int rowsTop=GameCanvas.screenHeight/7;
		resultTimer++;
		if(resultTimer > 20) {
			if(resultIndex==0||resultIndex==3) {
				score=score+1*resultCounts[resultIndex];
			} else {
				if(resultIndex==2||resultIndex==4) {
					score=score+3*resultCounts[resultIndex];
				} else {
					if(resultIndex==1||resultIndex==5) {
						score=score+5*resultCounts[resultIndex];
					}
				}
			}
			resultIndex++;
			// At 6 nothing more is added, and the index is held there until update moves on.
			if(resultIndex==7) resultIndex=6;
			resultTimer=0;
		}
		for(int i=0;i<resultIndex;i++) {
			// Clip to one frame, then shift the sheet left so that frame 2*i falls inside the
			// clip.
			graphics.setClip(0,rowsTop-5+i*15,pickupsImage.getWidth()/14,
					 pickupsImage.getHeight());
			graphics.drawImage(pickupsImage,0-(pickupsImage.getWidth()/14)*2*i,
					 rowsTop-5+i*15,Graphics.TOP|Graphics.LEFT);
			graphics.setClip(25,rowsTop+i*15,scoreImage.getWidth()/12,
					 scoreImage.getHeight());
			graphics.drawImage(scoreImage,25-(scoreImage.getWidth()/12)*10,
					 rowsTop+i*15,Graphics.TOP|Graphics.LEFT);
			drawNumber(resultCounts[i],2,45,rowsTop+i*15);
			graphics.setClip(71,rowsTop+i*15,scoreImage.getWidth()/12,
					 scoreImage.getHeight());
			graphics.drawImage(scoreImage,71-(scoreImage.getWidth()/12)*11,
					 rowsTop+i*15,Graphics.TOP|Graphics.LEFT);
			int rowPoints=0;
			if(i==0||i==3) {
				rowPoints+=1*resultCounts[i];
			} else {
				if(i==2||i==4) {
					rowPoints+=3*resultCounts[i];
				} else {
					if(i==1||i==5) {
						rowPoints+=5*resultCounts[i];
					}
				}
			}
			drawNumber(rowPoints,3,95,rowsTop+i*15);//number on screen, digits, X, Y
		}
		drawHud();
	}

		//clip is so it only draws the part wanted

	private final void drawHud(){
		// Resets the clip left by earlier draws. The panel is anchored bottom-left, and the score
		// is padded to six digits.
		graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		graphics.drawImage(panelImage,0,GameCanvas.screenHeight,Graphics.BOTTOM|Graphics.LEFT);//panel
		drawNumber(presentsCollected,0,scoreImage.getWidth()/12-4,
			GameCanvas.screenHeight-scoreImage.getHeight()-5);
		drawNumber(lives, 0, GameCanvas.screenWidth-2*scoreImage.getWidth()/12+7,
					GameCanvas.screenHeight-scoreImage.getHeight()-5);
		drawNumber(score,6, scoreX, GameCanvas.screenHeight-scoreImage.getHeight()-4);
	}

	/**
	 * Despawns presents that have left the top, may spawn one, and flashes the active ones every
	 * second frame.
	 */
	private final void updatePickups(){
		//go through present objects
		for(int i=0;i<pickups.length;i++){
			if(pickupActive[i]&&pickupBottoms[i]<0){//if scrolled off the top
				layers.remove(pickups[i]);//remove pickup
				pickupActive[i]=false;
			}
		}
		// About one frame in 30 spawns a present, at most one per frame, into the first free slot.
		if(Math.abs(random.nextInt()%30)==1){//random chance to spawn
			for(int i=0;i<pickups.length;i++) {
				if(pickupActive[i]==false) {//first one inactive
					// x starts three tiles in, past the columns the first generateMap loop fills.
					int posX=tileSize*3+Math.abs(random.nextInt()%(GameCanvas.screenWidth-tileSize*3-pickups[i].getWidth()/2));
					// Placed just below the visible area so it scrolls into view.
					pickups[i].setPosition(posX,scrollY+GameCanvas.screenHeight);
					pickupBottoms[i]=scrollY+GameCanvas.screenHeight+pickups[i].getHeight();//bottom coord
					layers.insert(pickups[i],0);
					pickupActive[i]=true;//pickup appears
					pickups[i].setVisible(true);//and now appears on screen
					pickupTypes[i]=Math.abs(random.nextInt()%7);//present type
					pickupsSpawned++;
					// A present overlapping ground is dropped and the spawn count undone, leaving
					// the slot free for a later try.
					if(pickups[i].collidesWith(groundLayer,true)) {//if colliding with ground
						pickupActive[i]=false;//dont show to show another present appearing
						layers.remove(pickups[i]);
						pickupsSpawned--;
					}
					return;
				}
			}
		}
		if(frameCount%2==0){
			for(int i=0;i<pickups.length;i++){
				if(pickupActive[i]){
					// The second frame of each pair is odd, so an odd frame switches back to the
					// pair's first.
					if(pickups[i].getFrame()%2==1){//first frame per set
						pickups[i].setFrame(pickupFrames[pickupTypes[i]][0]);
					}else{
						pickups[i].setFrame(pickupFrames[pickupTypes[i]][1]);
					}
				}
			}
		}
	}

	/**
	 * Draws with scoreImage, a strip of 12 glyphs where digit d is glyph d. minDigits 0 draws just
	 * the number's digits, and otherwise leading zeros pad it, so 42 with minDigits 6 draws
	 * 000042.
	 */
	private final void drawNumber(int number,int minDigits,int x,int y){
		//draws a number with the score digit images
		String numberText=String.valueOf(number);
		int numberLength=numberText.length(),digitCount=numberLength;
		int pos=0;
		int digits[]=new int[numberLength];
		if(minDigits!=0){ // pad with leading zeros
			digits=new int[minDigits];
			digitCount=minDigits;
			for(int i=0;i<minDigits-numberLength;i++){//add where digits empty
				digits[i]=0;//zero
				pos++;
			}
		 }
		 for(int i=0;i<numberLength;i++){//populate array with score digits
			digits[pos++]=Character.digit(numberText.charAt(i),10);
		}
		for(int i=0;i<digitCount;i++){
			graphics.setClip(x+i*(scoreImage.getWidth()/12),y,
			scoreImage.getWidth()/12,scoreImage.getHeight());
			graphics.drawImage(scoreImage,x+i*(scoreImage.getWidth()/12)
				-digits[i]*scoreImage.getWidth()/12,y,Graphics.TOP|Graphics.LEFT);//draw number, posX, posY
			}
	}

	/**
	 * Only one powerup exists at a time. While none is active, about one frame in 100 spawns one
	 * of types 0 to 4, and overlap with ground cancels the spawn.
	 */
	private final void updatePowerup() {
		if(powerupBottom<0) {//if scrolled off the top
			powerup.setVisible(false);//hide again
			powerupActive=false;
			powerupBottom=0;
		}
		if(Math.abs(random.nextInt()%100)==1&&!powerupActive){
			int posX=tileSize*3+Math.abs(random.nextInt()%
				(GameCanvas.screenWidth-tileSize*3-powerup.getWidth()/2));
			powerup.setPosition(posX,scrollY+GameCanvas.screenHeight);
			powerupActive=true;
			powerup.setVisible(true);
			powerupBottom=powerup.getHeight()+scrollY+GameCanvas.screenHeight;
			powerupType=Math.abs(random.nextInt()%5);
			if(powerup.collidesWith(groundLayer,true)){//if colliding with ground
				powerupActive=false;//dont show to show another present appearing
				powerup.setVisible(false);
			}
		}else if(powerupActive){
			if(frameCount%2==0){
				if(powerup.getFrame()%2==1){//shift frames
					powerup.setFrame(powerupFrames[powerupType][0]);
				}else{
					powerup.setFrame(powerupFrames[powerupType][1]);
				}
			}
		}
	}


	/**
	 * Called every frame while playing. Animations step every second frame, while movement,
	 * blinking, trails and collisions run every frame.
	 */
	private final void updateSanta(){
		if(frameCount%2==0){
			switch(santaState){
				//animate from fall into idle
				case 0:
				santa.setFrame(santaFrames[santaState][santaFrameIndex]);
				if(santaFrameIndex<santaFrames[santaState].length-1){
					santaFrameIndex++;
				}else{
					santaFrameIndex=0;
					santaState=999;//return to idle state
				}
				break;
				//dead
				case 1:
				//death sound
				listener.sound.playSound(2);
				//keep showing death animation until it is done
				santa.setFrame(santaFrames[santaState][santaFrameIndex]);
				if(santaFrameIndex<santaFrames[santaState].length-1){
				santaFrameIndex++;
				}else{
					// After the dying animation the sprite keeps its last frame while in state 6.
					santaState=hurt;
				}
				break;
				case 2://land on feet after jump and runs
				santa.setFrame(santaFrames[santaState][santaFrameIndex]);
				if(santaFrameIndex<santaFrames[santaState].length-1){
					santaFrameIndex++;
				}else{
					santaFrameIndex=0;
					santaState=0;//fall from stunt
				}
				break;
				case 3://stunt - just show animation
				case 4:
				case 5:
				int bonus=2;
				if(santaState==5)bonus=0;
				santa.setFrame(santaFrames[santaState][santaFrameIndex]);
				if(santaFrameIndex<santaFrames[santaState].length-1){
					santaFrameIndex++;
				}else{
					santaFrameIndex=0;
					santaState=0;//fall from stunt
					// Stunt score is 25+25*(2-level), plus 20 for states 3 and 4. For example, a
					// flip at level 0 gives 25+50+20 = 95, and a tumble at level 2 gives 25.
					score+=25+25*(2-listener.level)+bonus*10;
				}
				break;
				case 999://riding animation for the current lane
				santa.setFrame(santaDirFrames[santaLane][idleFrameIndex]);
				if(idleFrameIndex<santaDirFrames[santaLane].length-1){
					idleFrameIndex++;
				}else{
					idleFrameIndex=0;
				}
				break;
				case hurt://died
				// deathTimer is counted only on even frames, so about 62 frames pass before a life
				// is taken.
				deathTimer++;
				if(deathTimer>30){
					invulnerable=true;
					deathTimer=0;
					santaFrameIndex=0;
					lives--;
					// Lives reaching -1 ends the game, so starting from 3 the fourth death is the
					// last.
					if(lives<0){//game over
						gameState=gameOver;
					}else{//continue on
						santaState=999;
					}
				}
				break;
			}
		}
		// When santa's centre is past an edge, the lane steps one way each frame until the centre
		// is back on screen.
		if((santa.getX()+santa.getWidth()/2)>GameCanvas.screenWidth){//left
			turnLeft();
		}
		if((santa.getX()+santa.getWidth()/2)<0){//right
			turnRight();
		}
		if(santaState!=1&&santaState!=hurt){//change santas position
			switch(santaLane){
				case 0://far left
				santa.setPosition(santa.getX()-4,santa.getY()+scrollSpeed);
				break;
				case 1:
				santa.setPosition(santa.getX()-2,santa.getY()+scrollSpeed);
				break;
				case 2:
				santa.setPosition(santa.getX(),santa.getY()+scrollSpeed);
				break;
				case 3:
				santa.setPosition(santa.getX()+2,santa.getY()+scrollSpeed);
				break;
				case 4:
				santa.setPosition(santa.getX()+4,santa.getY()+scrollSpeed);
				break;
			}
		 }
		// Santa is hidden on frames where frameCount%4 is 0 or 2, which is every even frame.
		if(invulnerable){//when santa blinking
			if((frameCount%4)==0||(frameCount%4)==2){
				santa.setVisible(false);
			}else{
				santa.setVisible(true);
			}
			blinkTimer++;
			if(blinkTimer>40){
				invulnerable=false;
				santa.setVisible(true);
				blinkTimer=0;
			}
		}
		// random.nextInt()%15 spans -14 to 14, which scatters the trail marks sideways.
		trails[frameCount%(trails.length)].setPosition(santa.getX()
				+santa.getWidth()/3-random.nextInt()%15+3,
				santa.getY()+santa.getHeight()/2-4);//following character trail
		for(int i=0;i<pickups.length;i++){//pickup collision?
			if(pickupActive[i]&&santa.collidesWith(pickups[i],true)){
				listener.sound.playSound(1);
				// Kind 2-level picks the points graphic for the level. The score below uses the
				// same level term, for example 75 at level 0.
				queueEffect(2-listener.level,pickups[i].getX());
				pickupActive[i]=false;//disappear present after pickup
				layers.remove(pickups[i]);
				presentsCollected++;
				score=score+25+25*(2-listener.level);
				// Only types 0, 1 and 6 are tallied, into result rows 0, 1 and 2.
				if(pickupTypes[i]==0||pickupTypes[i]==1) {
					resultCounts[pickupTypes[i]]++;
				}else if(pickupTypes[i]>5) {
					resultCounts[pickupTypes[i]-4]++;
				}
			}
		}
		if(powerupActive&&santa.collidesWith(powerup,true)) {//powerup pick up
			applyPowerup();
			listener.sound.playSound(1);
		}
		// hitCooldown counts the frames left before the red-sign scan may run again after it
		// triggered.
		if (hitCooldown > 0) {
				hitCooldown--;
		}
		// Obstacle and enemy collisions are tested only in the idle riding state 999. During
		// landing, jumps, stunts and death santa passes through everything.
		if(santaState==hurt||santaState==1||santaState==0||santaState==2||santaState==3||santaState==4||santaState==5) {
			return;

		}else{
			// Touching a platform tile from collisionMap starts a jump.
			if(santa.collidesWith(collisionLayer,true)) {
				santaState=2;//jump
			}
			if(santa.collidesWith(groundLayer,true)) {
				// This is the row of the tile just above santa's feet. Rows from two above it to
				// one below are scanned in columns 2 to 6 for the first red-sign tile of
				// LevelMaps.getRedSignTiles, and generateMap places signs from column 3.
				int cellRowNumber=(santa.getY()+santa.getHeight())/tileSize-1;
				boolean hitRedSign=false;
				int redSigns[][] = LevelMaps.getRedSignTiles();
				if(hitCooldown == 0){
				for(int i=cellRowNumber-2;i<=cellRowNumber+1;i++){
							 for(int j=2;j<=6;j++){
									if(groundLayer.getCell(j,i)==redSigns[0][0]){
										hitRedSign=true;
										invulnerable=true;
										break;
									}
								}
							 if(hitRedSign==true){
								break;
							 }
				}
				}
				// Hitting a red sign opens the results screen and starts blinking. Any other
				// ground contact kills santa unless he is blinking.
				if(hitRedSign == true){
							 gameState=specialWin;
							 hitCooldown = 20;
						}else if(invulnerable==false){
						santaState=1;//hurt
						}
			}
			if(invulnerable==false){//collision hit detection
				if(santa.collidesWith(obstacleLayer,true)) {//hit obstacles on the side
					santaState=1;
				}
				if(penguin.isVisible()&&santa.collidesWith(penguin,true)) {//hit penguin
					santaState=1;
					penguinDir=penguinStill;
					penguin.setFrameSequence(penguinFrames[penguinDir]);
				}
				if(yeti.isVisible()&&santa.collidesWith(yeti,true)) {//hit yeti
					santaState=1;
					if(yetiDir==yetiLeft){
						yetiDir=yetiStillA;
					}else{
						yetiDir=yetiStillB;
					}
					yeti.setFrameSequence(yetiFrames[yetiDir]);
				}
				if(grinch.isVisible()) {
					if(santa.collidesWith(grinch,true)) {//hit grinch
						santaState=1;
					} else if(santa.collidesWith(grinchProjectile,true)) {//hit by projectile
						santaState=1;
						grinchProjectile.setVisible(false);
					}
				}
			}
		}
	}

	private Sprite grinchProjectile;

	private Sprite grinch;//grinch enemy

	private int projectileWidth=24;

	private int projectileHeight=16;

	int hitCooldown;

//contains all 3 enemies
	
	private final void updateEnemies() {
		// Penguin and yeti walk sideways and turn back at tiles. The grinch stands at a side and
		// fires its projectile across the screen.
		if(penguin.isVisible()){
			if(frameCount%3==0){
				penguin.nextFrame();
				int stepX=4;
				if(penguinDir==penguinLeft){//if moving left
					stepX=-4;
				}else if(penguinDir==penguinStill){
					stepX=0;
				}
				penguin.move(stepX,0);//move position
				if(penguinBottom<0){//if scrolled off the top
					penguin.setVisible(false);//hide again
					penguinBottom=0;
				}
				if(penguin.collidesWith(collisionLayer,true)||
				penguin.collidesWith(groundLayer,true)){//if colliding with obstacles
					penguin.move(-stepX,0);
					if(penguinDir==penguinLeft){
						penguinDir=penguinRight;
					}else if(penguinDir==penguinRight){
						penguinDir=penguinLeft;
					}
					penguin.setFrameSequence(penguinFrames[penguinDir]);
				}
			}
		}else{
			// About one frame in 50 a penguin appears at the right edge, walking left. It steps 4
			// px every third frame.
			if(Math.abs(random.nextInt())%50==0) {
				penguinDir=penguinLeft;
				penguin.setPosition(GameCanvas.screenWidth,scrollY
				+scrollY%GameCanvas.screenHeight+(GameCanvas.screenHeight/3));
				penguin.setFrameSequence(penguinFrames[penguinDir]);
				penguin.setVisible(true);
				penguinBottom=penguin.getHeight()+scrollY%GameCanvas.screenHeight
					+(GameCanvas.screenHeight/3)-scrollSpeed;
				}
		}
		if(yeti.isVisible()){//take penguin code and do it on yeti
			if(frameCount%3==0){
				yeti.nextFrame();
				int stepX=0;
				if(yetiDir==yetiRight){//if moving right
					stepX=6;
				}else if(yetiDir==yetiLeft){
					stepX=-6;
				}else if(yetiDir==yetiStillA||yetiDir==yetiStillB){
					stepX=0;
				}
				yeti.move(stepX,0);//move
				if(yetiBottom<0){//if scrolled off the top
					yeti.setVisible(false);//hide
					yetiBottom=0;
				}
				if(yeti.collidesWith(collisionLayer,true)||
				yeti.collidesWith(groundLayer,true)){//if colliding with obstacles
					yeti.move(-stepX,0);
					if(yetiDir==yetiLeft){
						yetiDir=yetiRight;
					}else if(yetiDir==yetiRight){
						yetiDir=yetiLeft;
					}
					yeti.setFrameSequence(yetiFrames[yetiDir]);
				}
				// While the yeti overlaps ground, its draw order follows the tile under its feet:
				// an empty cell sends it to index 1, near the front, and anything else to index
				// 10. The column is clamped at both ends, the row only at the last row.
				if(yeti.collidesWith(groundLayer,true)){
			int tileY = (yeti.getY()+yeti.getHeight())/tileSize;

			if(tileY>=mapRows){tileY=mapRows-1;}

			int tileX = (yeti.getX()+(yeti.getWidth()/2))/tileSize;
			if(tileX>=mapColumns){

				tileX=mapColumns-1;
			}else{
				if(tileX < 0){
					tileX=0;
						 }
					}

				 int cell = groundLayer.getCell(tileX, tileY);

				 if(cell==0){
					layers.insert(yeti,1);
				 }else{
					 layers.insert(yeti,10);
				 }
			 }
			}
		}else{
			// A hidden yeti is re-placed at the right edge every frame with no random gate. It
			// stays hidden while that spot overlaps ground.
			yetiDir=yetiLeft;
			yeti.setPosition(GameCanvas.screenWidth,scrollY
			+scrollY%GameCanvas.screenHeight+(GameCanvas.screenHeight/3));
			if(yeti.collidesWith(groundLayer,true)) {
				return;
			}
			yeti.setFrameSequence(yetiFrames[yetiDir]);
			yeti.setVisible(true);
			yetiBottom=yeti.getHeight()+scrollY%GameCanvas.screenHeight+
								 (GameCanvas.screenHeight/3)-scrollSpeed;
		}
		//grinch, attacking with projectiles from the side
		if(grinch.isVisible()){
			// Grinch state 0 waits on the right and 1 fires left; state 2 waits on the left and 3
			// fires right. Each waiting state turns to firing at random, 1 in 10 or 1 in 15 per
			// frame.
			switch(grinchState){
				case 0:
				grinch.nextFrame();
				if(Math.abs(random.nextInt())%10==0){//sometimes
					grinchState=1;
					grinch.setFrameSequence(grinchFrames[grinchState]);
					grinch.setFrame(0);
					grinchAttacking=false;
				}
				break;
				case 1://charge up grinch attack
				if(!grinchAttacking){//if not attacking
					grinch.nextFrame();
				}
				// getFrame is the index in the current sequence, so this waits for the charge's
				// last step. The projectile then moves 6 px per frame until it is past the edge,
				// and the charge restarts.
				if(grinch.getFrame()==grinchFrames[1].length-1){//if last frame
					grinchAttacking=true;
					grinchProjectile.setVisible(true);//show projectile
					grinchProjectile.setPosition(grinchProjectile.getX()-6,
						grinch.getY()+grinchHeight/3);//move projectile
					 if(grinchProjectile.getX()<(0)){//reached end of screen
								grinchAttacking=false;
								grinch.setFrame(0);
								grinchProjectile.setVisible(true);//show again
								grinchProjectile.setPosition(grinch.getX(),
								grinch.getY()+grinchHeight/3);
							 }
				}
				break;

				case 2:
				grinch.nextFrame();
				if(Math.abs(random.nextInt())%15==0){//sometimes
					grinchState=3;
					grinch.setFrameSequence(grinchFrames[grinchState]);
					grinch.setFrame(0);
					grinchAttacking=false;
				}
				break;

				case 3:
				if(!grinchAttacking){//if not attacking
					grinch.nextFrame();
				}
				if(grinch.getFrame()==grinchFrames[3].length-1){//last frame
					grinchAttacking=true;
					grinchProjectile.setVisible(true);
					grinchProjectile.setPosition(grinchProjectile.getX()+6,
						grinch.getY()+grinchHeight/3);
					if(grinchProjectile.getX() > GameCanvas.screenWidth){
								grinchAttacking=false;
								grinch.setFrame(0);
								grinchProjectile.setVisible(true);
								grinchProjectile.setPosition(grinch.getX()+grinchWidth/3,
								grinch.getY());
							}
				}
				break;
			}
			if(grinchBottom<0){//if scrolled off the top
				grinch.setVisible(false);//hide
				grinchProjectile.setVisible(false);//hide
				grinchBottom=0;
			}
		}else{
			// About one frame in 300 a grinch spawns, one in three of them on the left.
			if(Math.abs(random.nextInt())%300==0) {
				if(Math.abs(random.nextInt()%3)==0){//left side
					grinchState=2;
					grinch.setPosition(0,scrollY+GameCanvas.screenHeight);
					grinchProjectile.setPosition(grinch.getX()+grinchWidth/3,grinch.getY());
				}else{
					grinchState=0;
					grinch.setPosition(GameCanvas.screenWidth-grinchWidth/2-grinchWidth/3,
						scrollY+GameCanvas.screenHeight);
					grinchProjectile.setPosition(grinch.getX(),
							grinch.getY()+grinchHeight/3);
				}
				// The spawn is abandoned for this frame if the spot overlaps ground or any present
				// sprite.
				if(grinch.collidesWith(groundLayer,true)){
					return;
				}
				for(int i=0;i<pickups.length;i++){//dont collide with present
					if(grinch.collidesWith(pickups[i],true)){
						return;
					}
				}
				grinch.setFrameSequence(grinchFrames[grinchState]);
				grinch.setVisible(true);
				grinchProjectile.setVisible(false);//dont show projectile yet
				grinchBottom=grinch.getHeight()+scrollY+GameCanvas.screenHeight;
			}
		 }
	}

	/**
	 * About one frame in 150 an eskimo appears at a side. It only animates in place, stepping
	 * every 6 frames, and overlap with any tile layer cancels the spawn.
	 */
	private final void updateEskimo() {
		if(Math.abs(random.nextInt()%150)==1&&!eskimo.isVisible()){//random chance and eskimo not onscreen
			eskimoDir=Math.abs(random.nextInt()%2);//0 to the left other to the right
			if(eskimoDir==0){
				eskimo.setPosition(eskimoWidth/2,scrollY+GameCanvas.screenHeight);//left
			}else{
				eskimo.setPosition(GameCanvas.screenWidth-eskimoWidth,
					scrollY+GameCanvas.screenHeight);//right
			}
			eskimo.setFrameSequence(eskimoFrames[eskimoDir]);
			if(eskimo.collidesWith(groundLayer,true)){
				return;
			}
			if(eskimo.collidesWith(obstacleLayer,true)){
				return;
			}
			if(eskimo.collidesWith(collisionLayer,true)){
				return;
			}
			eskimo.setVisible(true);
			eskimoBottom=eskimo.getHeight()+scrollY+GameCanvas.screenHeight;//bottom
		 }else {
			 if(eskimo.isVisible()) {
				 if(eskimoBottom<0){//if scrolled off the top
							eskimo.setVisible(false);
							eskimoBottom=0;
						}
						if(frameCount%6==0){//every 6 frames
							eskimo.nextFrame();
						}
				 }
			}
 	}

	/**
	 * Type 0 gives a life (capped at 9), 1 a stored jump, 2 and 3 give 500 and 250 points, and 4
	 * gives three presents.
	 */
	private final void applyPowerup() {
		powerupActive=false;//dont show powerup
		powerup.setVisible(false);
		switch(powerupType) {
			case 0:
			if(lives < 9)	{
				lives++;	//extra life, up to 9
			}
			queueEffect(9,powerup.getX()-textsImage.getWidth()/3);
			break;
			case 1:
			// Used by the next useStoredJump call to start a jump.
			storedJump=true;
			queueEffect(11,powerup.getX()-textsImage.getWidth()/3);
			break;
			case 2:
			score+=500;
			queueEffect(7,powerup.getX()-powerup.getWidth()/2);
			break;
			case 3:
			score+=250;
			queueEffect(6,powerup.getX()-powerup.getWidth()/2);
			break;
			case 4:
			presentsCollected+=3;
			queueEffect(10,powerup.getX()-textsImage.getWidth()/2);
			break;
		}
	}
	
	/**
	 * Drawn in screen coordinates over the painted layers. Each kind clips to one 14 px tall cell
	 * and offsets its sheet so that cell lands in the clip. A text rises 5 px a frame for 12
	 * frames, 60 px in all, then its slot is freed.
	 */
	private final void drawEffects() {
		for(int i=0;i<textKinds.length;i++) {
			if(textActive[i]) {
				switch(textKinds[i]) {
					case 0:
					graphics.setClip(textX[i],textY[i],27,14);//numbers
					graphics.drawImage(pointsImage,textX[i],textY[i],Graphics.TOP|Graphics.LEFT);
					break;
					case 1:
					graphics.setClip(textX[i],textY[i],27,14);//numbers
					graphics.drawImage(pointsImage,textX[i]-27,textY[i],Graphics.TOP|Graphics.LEFT);
					break;
					case 2:
					graphics.setClip(textX[i],textY[i],27,14);
					graphics.drawImage(pointsImage,textX[i]-54,textY[i],Graphics.TOP|Graphics.LEFT);
					break;
					case 3:
					graphics.setClip(textX[i],textY[i],36,14);
					graphics.drawImage(pointsImage,textX[i],textY[i]-14,Graphics.TOP|Graphics.LEFT);
					break;
					case 4:
					graphics.setClip(textX[i],textY[i],36,14);
					graphics.drawImage(pointsImage,textX[i]-36,textY[i]-14,Graphics.TOP|Graphics.LEFT);
					break;
					case 5:
					graphics.setClip(textX[i],textY[i],36,14);
					graphics.drawImage(pointsImage,textX[i],textY[i]-28,Graphics.TOP|Graphics.LEFT);
					break;
					case 6:
					graphics.setClip(textX[i],textY[i],39,14);
					graphics.drawImage(pointsImage,textX[i]-36,textY[i]-28,Graphics.TOP|Graphics.LEFT);
					break;
					case 7:
					graphics.setClip(textX[i],textY[i],37,14);
					graphics.drawImage(pointsImage,textX[i],textY[i]-42,Graphics.TOP|Graphics.LEFT);
					break;
					case 8:
					graphics.setClip(textX[i],textY[i],43,14);
					graphics.drawImage(pointsImage,textX[i]-37,textY[i]-42,Graphics.TOP|Graphics.LEFT);
					break;

					case 9:
					graphics.setClip(textX[i],textY[i],138,14);//text
					graphics.drawImage(textsImage,textX[i],textY[i]-0,Graphics.TOP|Graphics.LEFT);
					break;

					case 10:
					graphics.setClip(textX[i],textY[i],138,14);
					graphics.drawImage(textsImage,textX[i],textY[i]-14,Graphics.TOP|Graphics.LEFT);
					break;

					case 11:
					graphics.setClip(textX[i],textY[i],138,14);
					graphics.drawImage(textsImage,textX[i],textY[i]-28,Graphics.TOP|Graphics.LEFT);
					break;

					case 12:
					graphics.setClip(textX[i],textY[i],138,14);
					graphics.drawImage(textsImage,textX[i],textY[i]-42,Graphics.TOP|Graphics.LEFT);
					break;

					case 13:
					graphics.setClip(textX[i],textY[i],138,14);
					graphics.drawImage(textsImage,textX[i],textY[i]-56,Graphics.TOP|Graphics.LEFT);
					break;

					case 14:
					graphics.setClip(textX[i],textY[i],138,14);
					graphics.drawImage(textsImage,textX[i],textY[i]-70,Graphics.TOP|Graphics.LEFT);
					break;
				}
				textY[i]-=5;//float upwards
				textFrames[i]++;
				if(textFrames[i]==12) {
					textY[i]=GameCanvas.screenWidth/8+santa.getHeight()/2;
					textFrames[i]=0;
					textActive[i]=false;
				}
			}
		}
		// Restores the full clip so later drawing is not cut.
		graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
	 }

	/**
	 * Copies mapRows rows starting at mapScroll into the layers, then advances mapScroll. When the
	 * chunk would run past mapLength it restarts at row 0, so the course repeats.
	 */
	private final void scrollMap(){
		int row=0;
		if(mapScroll+mapRows>=mapLength){
			mapScroll=0;
		}
		for(int i=mapScroll;
						i<mapScroll+mapRows;i++){
			for(int j=0;j<mapColumns;j++){
				groundLayer.setCell(j,row,tileMap[j][i]);
				collisionLayer.setCell(j,row,collisionMap[j][i]);
			}
			row++;
		}
		row=0;
		for(int i=mapScroll;i<mapScroll+mapRows;i++) {
			for(int j=0;j<backgroundMap.length;j++) {
				obstacleLayer.setCell(j,row,backgroundMap[j][i]);
			}
			row++;
		}
		// Moves on by half a chunk plus one row. For example, mapRows 32 gives 17 rows (170 px),
		// just over the 160 px screen the view scrolled.
		mapScroll+=(mapRows)/2+1;
	}

	/**
	 * Fills tileMap, collisionMap and backgroundMap with pieces from LevelMaps. Cells left at 0
	 * are empty.
	 */
	private final void generateMap() {
		// Every third row may get random three-row pieces in columns 0 to 2 and in the side map.
		// The bound mapLength-5 keeps i+4 inside the arrays.
		for(int i=0;i<mapLength-5;i+=3){
			if(Math.abs(random.nextInt() % 2) == 1){//piece in the first column
				int tiles[][]=LevelMaps.randomTriTiles();
				int startX=0;
				tileMap[startX][i]=tiles[0][1];//x and y
				tileMap[startX][i+1]=tiles[1][1];
				tileMap[startX][i+2]=tiles[2][1];
			}
			if(Math.abs(random.nextInt() % 3) == 1){//piece in the second and third column
				int tiles[][]=LevelMaps.randomTriTiles();
				int startX=0;
				tileMap[startX+1][i+1]=tiles[0][0];
				tileMap[startX+1][i+2]=tiles[1][0];
				tileMap[startX+1][i+3]=tiles[2][0];
				tileMap[startX+2][i+1]=tiles[0][1];
				tileMap[startX+2][i+2]=tiles[1][1];
				tileMap[startX+2][i+3]=tiles[2][1];
			}
			if(Math.abs(random.nextInt() % 2) == 1){//piece on the side map
				int tiles[][]=LevelMaps.randomTriTiles();
				int startX=0;
				backgroundMap[startX][i+2]=tiles[0][0];
				backgroundMap[startX][i+3]=tiles[1][0];
				backgroundMap[startX][i+4]=tiles[2][0];
				backgroundMap[startX+1][i+2]=tiles[0][1];
				backgroundMap[startX+1][i+3]=tiles[1][1];
				backgroundMap[startX+1][i+4]=tiles[2][1];
			}
		}
		// Starts half a screen down, so the opening screen gets no pieces from this loop.
		for(int i=(GameCanvas.screenHeight/2)/tileSize;
			i<mapLength-20;){
			int tiles[][]=null;
			int targetMap[][] = tileMap;
			int startColumn=0;
			// Rounds i down to a multiple of 5*(mapRows/2). A red-sign piece goes in at column 3
			// when i is 0 to 4 rows past that multiple. For example, mapRows 32 gives a period of
			// 80, so i of 82 places a sign and jumps ahead 7 rows.
			int signRow=i/(5*(mapRows/2));
			signRow=signRow*(5*(mapRows/2));//rows between red signs
			if(i>(signRow-5)&&i<(signRow+5)){
				tiles=LevelMaps.getRedSignTiles();//add red sign
				startColumn=3;
				i=i+7;
			}else{
				// Rows divisible by 4 get a platform piece in collisionMap, which makes santa
				// jump. Other rows get a ground piece in tileMap.
				if(i%4==0){
					tiles=LevelMaps.randomPlatformTiles();
					targetMap=collisionMap;
				}else{
					tiles=LevelMaps.randomLevelTiles();
				}
				//random column for the piece
				startColumn=3+Math.abs(random.nextInt())%(mapColumns-4);
				// startColumn is column 3 to mapColumns-2. Pieces six or more wide shift 2 further
				// right, and cells past the right edge or the map end are dropped by the bounds
				// check below.
				if(tiles[0].length>=6){//shift wide pieces right
					startColumn+=2;
				}
			}
			for(int j=0;j<tiles.length;j++){//y axis
				for(int k=0;k<tiles[j].length;k++){//x axis
					if( (startColumn+k) < mapColumns && (i+j)<mapLength){
						targetMap[startColumn+k][i+j]=tiles[j][k];
					}
				}
			}
			// Leaves two empty rows after every piece.
			i=i+tiles.length+2;
		}
	}

	private boolean pickupActive[];

	/**
	 * Drops references so the garbage collector can reclaim them. start must run again before any
	 * other method.
	 */
	public final void releaseResources(){
		pointsImage=null;
		textsImage=null;
		overlayImage=null;
		penguin=null;
		yeti=null;
		grinch=null;
		grinchProjectile=null;
		eskimo=null;
		obstacleLayer=null;
		groundLayer=null;
		collisionLayer=null;
		collisionMap=null;
		gameOverImage=null;
		layers=null;

		panelImage=null;
		scoreImage=null;
		pickupsImage=null;
		for(int i=0;i<pickups.length;i++){
			pickups[i]=null;
		}
		powerup=null;
		powerupsImage=null;
		tileMap=null;
		backgroundMap=null;
		santa=null;
		for(int i=0;i<trails.length;i++) {
			trails[i]=null;
		}
		System.gc();//suggestion to vm to collect garbage, so else wont run out memory
		System.out.println(Runtime.getRuntime().freeMemory()+" free kb");
	}
}
