/*
 * Static text for the main menu and the credits screen, plus the font used for the credits.
 */
package LordaNix;

import javax.microedition.lcdui.Font;

public final class TextResources
{
	public static final String menuItems[] =
		{ "Play", "Options", "Manual", "Hi-Score", "Credits", "Quit" };

	/**
	 * Small bold system font, assigned in the static block.
	 */
	public static final Font credits_font;
	static
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
		// Each row is one credits section: the first string is its heading and the remaining one
		// or two strings are the names listed under it.
		credits = new String[][] { 
			{ "Developed by", "Example Games" },
			{ "Game Design by", "Alex Carter", "Robin Hale" },
			{ "Producer", "Taylor Reed" }, 
			{ "Art by", "Jordan Blake" },
			{ "Programming by", "Casey Fields", "Morgan Lane" },
			{ "Level Design by", "Alex Carter" }, 
			{ "Sound and Music by", "Riley Stone" },
			{ "Quality Assurance by", "Jamie Brooks", "Drew Parker" } 
		};
      
		credits_font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}
    
	public static final String credits[][];
    
	private TextResources()
	{
	}

}
