/*
 * Holds fixed tile layouts, each a rectangular int array of tile indices in rows, and hands them
 * out either directly or picked at random. Three pickers draw from one shared Random seeded with
 * the clock when the class initializes, so selections differ between runs. Each picker reduces
 * nextInt to a non-negative remainder and maps every possible value to a layout, so none of them
 * returns null. The arrays are returned by reference, so a caller that writes into one changes it
 * for every later caller.
 */
package LordaNix;

import java.util.Random;

public final class LevelMaps
{

    /*
     * Tilemaps
     */
    private static int leftTiles[][] = {
            {173, 174},
            {189, 190},
            {205, 206}
        };
    private static int pairTiles[][] = {
            {175, 176},
            {191, 192}
        };
    /**
     * Built in a static block instead of inline; static initializers run in textual order during
     * class initialization, so it is set before any method can run.
     */
    private static int midTiles[][];
    static{
            midTiles = (new int[][] {
                    {118, 119, 120},
                    {134, 135, 136},
                    {150, 151, 152}
                });
    }
    private static int quadTiles[][] = {
            {175, 176, 133},
            {191, 192, 0},
            {0, 175, 176},
            {0, 191, 192}
        };
    private static int designTiles[][] = {
            {123, 124, 125},
            {139, 140, 141},
            {155, 156, 157}
        };
    private static int triTilesE[][] = {
            {171, 172},
            {187, 188},
            {203, 204}
        };
    private static int triTilesB[][];
    static{
            triTilesB = (new int[][] {
                    {167, 168},
                    {183, 184},
                    {199, 200}
            });
    }
    private static int triTilesA[][] = {
            {169, 170},
            {185, 186},
            {201, 202}
        };
    private static int triTilesC[][] = {
            {163, 164},
            {179, 180},
            {195, 196}
        };
    private static int triTilesD[][] = {
            {165, 166},
            {181, 182},
            {197, 198}
        };
    private static int shortTiles[][] = {
            {116},
            {132}
        };
    private static int cornerTiles[][] = {
            {137, 138},
            {153, 154}
        };
    private static int cornerBands[][];
    static{
            cornerBands = (new int[][] {
                    {142, 143},
                    {158, 159}
            });
    }
    private static int edgePieces[][] = {
            {133, 142, 143},
            {0, 158, 159},
            {0, 133, 0}
        };
    private static int tinyTiles[][] = {
            {111, 112},
            {127, 128}
        };
    private static int singlePiece[][] = {
            {133}
        };
    private static int diagonalPieces[][] = {
            {133, 0},
            {0, 133},
            {133, 133}
        };
    /**
     * Platform layout of 5 rows by 11 columns, one of the wider pieces randomPlatformTiles can
     * return.
     */
    private static int mapFront[][] = {
            {0, 13, 9, 0, 0, 13, 10, 11, 10, 11, 0},
            {61, 29, 25, 10, 11, 29, 26, 27, 26, 27, 12},
            {0, 45, 44, 26, 27, 28, 44, 44, 28, 144, 0},
            {0, 0, 59, 28, 44, 28, 44, 28, 43, 0, 0},
            {0, 0, 0, 59, 60, 41, 42, 43, 0, 0, 0}
        };
    private static int mapSideA[][] = {
            {61, 10, 11, 9, 0, 0},
            {0, 59, 27, 25, 10, 0},
            {0, 0, 45, 42, 60, 12}
        };
    private static int mapSideB[][] = {
            {0, 0, 0, 0, 13, 0},
            {0, 13, 11, 10, 29, 12},
            {61, 29, 27, 44, 43, 0},
            {0, 102, 28, 144, 0, 0},
            {0, 45, 43, 0, 0, 0}
        };
    /**
     * Widest layout here, 4 rows by 14 columns.
     */
    private static int mapSideC[][] = {
            {0, 13, 9, 0, 0, 13, 11, 9, 13, 9, 0, 0, 0, 0},
            {61, 29, 25, 10, 11, 29, 27, 25, 29, 25, 10, 10, 11, 0},
            {0, 59, 44, 26, 27, 28, 44, 42, 28, 44, 26, 26, 27, 12},
            {0, 0, 45, 42, 144, 45, 43, 0, 59, 42, 60, 42, 43, 0}
        };
    private static int mapSideD[][] = {
            {61, 10, 11, 9, 0, 0},
            {0, 59, 27, 25, 10, 0},
            {0, 0, 45, 42, 60, 12}
        };
    private static int bottomTiles[][] = {
            {0, 13, 10, 9, 0, 0},
            {61, 29, 26, 25, 10, 11},
            {0, 228, 15, 15, 16, 27},
            {0, 236, 31, 32, 32, 144},
            {0, 46, 47, 62, 47, 0}
        };
    private static int redSignTiles[][] = {
            {209, 210, 211, 212, 213, 214, 215},
            {216, 217, 218, 219, 220, 221, 222},
            {207, 0, 0, 0, 0, 0, 208}
        };
    private static int topTiles[][] = {
            {7, 8},
            {23, 24}
        };
    /**
     * The four level layouts: A and B are 7 rows by 5, C and D are 10 rows by 7, and each is
     * reached only through randomLevelTiles.
     */
    private static int mapLevelA[][] = {
            {0, 0, 117, 0, 0},
            {113, 148, 33, 149, 114},
            {129, 49, 51, 52, 130},
            {145, 65, 48, 69, 146},
            {161, 81, 56, 85, 162},
            {177, 99, 98, 101, 178},
            {193, 88, 87, 90, 194}
        };
    private static int mapLevelB[][] = {
            {0, 0, 117, 0, 0},
            {113, 148, 33, 149, 114},
            {129, 50, 51, 52, 146},
            {223, 65, 48, 69, 146},
            {161, 81, 56, 85, 162},
            {96, 92, 94, 93, 147},
            {193, 87, 89, 88, 194}
        };
    private static int mapLevelC[][] = {
            {0, 0, 108, 109, 110, 0, 0},
            {113, 148, 34, 51, 52, 149, 114},
            {129, 49, 50, 51, 52, 52, 146},
            {223, 49, 49, 51, 53, 53, 130},
            {223, 49, 50, 51, 52, 53, 130},
            {145, 65, 66, 67, 68, 69, 146},
            {161, 81, 82, 58, 84, 85, 162},
            {80, 93, 79, 95, 78, 79, 131},
            {64, 160, 74, 224, 73, 72, 115},
            {193, 86, 90, 87, 89, 88, 194}
        };
    private static int mapLevelD[][] = {
            {0, 0, 108, 109, 110, 0, 0},
            {113, 148, 34, 51, 53, 149, 114},
            {129, 49, 49, 51, 52, 53, 130},
            {145, 50, 49, 51, 52, 53, 130},
            {223, 49, 49, 51, 52, 52, 130},
            {145, 65, 66, 67, 68, 69, 146},
            {161, 81, 82, 83, 84, 85, 162},
            {80, 75, 79, 75, 78, 79, 131},
            {64, 97, 97, 98, 100, 99, 115},
            {193, 86, 90, 87, 89, 88, 194}
        };
    /**
     * Reached only through getFixedTiles, never by a random picker.
     */
    private static int fixedTiles[][] = {
            {1, 2},
            {17, 18}
        };
    /**
     * Assigned by the static block at the end of the class, which runs during class
     * initialization, before any picker can be called.
     */
    private static Random random;


    /**
     * Returns the shared 2 by 2 array itself, not a copy.
     */
    public final static int[][] getFixedTiles()
    {
        return fixedTiles;
    }

    /**
     * Returns redSignTiles, three rows of seven.
     */
    public final static int[][] getRedSignTiles()
    {
        return redSignTiles;
    }

    /**
     * nextInt can be negative, so the remainder lies in -8 to 8 and Math.abs folds it to 0 to 8;
     * since both signs feed each value, the nine outcomes are about equally likely. Cases 0, 1 and
     * 2 all give topTiles, so it comes up about one time in three and each other layout about one
     * time in nine.
     */
    public final static int[][] randomPlatformTiles()
    {
        int val = random.nextInt() % 9;
        val = Math.abs(val);
        int tiles[][] = null;
        switch(val)
        {
            case 0:
            case 1:
            case 2:
                tiles = topTiles;
                break;

            case 7:
                tiles = mapSideA;
                break;

            case 8:
                tiles = mapFront;
                break;

            case 3:
                tiles = mapSideD;
                break;

            case 4:
                tiles = mapSideC;
                break;

            case 5:
                tiles = mapSideB;
                break;

            case 6:
                tiles = bottomTiles;
                break;
        }
        return tiles;
    }

    /**
     * Cases 0 to 17 each map to a distinct array, so each of the eighteen layouts comes up about
     * one time in eighteen. triTilesA, triTilesC and triTilesD are not in this set; they are
     * reached through randomTriTiles.
     */
    public final static int[][] randomLevelTiles()
    {
        int val = random.nextInt() % 18;
        val = Math.abs(val);
        int tiles[][] = null;
        switch(val)
        {
            case 3:
            	tiles = mapLevelD;
                break;

            case 10:
            	tiles = mapLevelA;
                break;

            case 17:
            	tiles = mapLevelB;
                break;

            case 12:
            	tiles = mapLevelC;
                break;

            case 2:
            	tiles = midTiles;
                break;

            case 9:
            	tiles = tinyTiles;
                break;

            case 16:
            	tiles = cornerBands;
                break;

            case 8:
            	tiles = cornerTiles;
                break;

            case 7:
            	tiles = shortTiles;
                break;

            case 5:
            	tiles = triTilesE;
                break;

            case 0:
            	tiles = leftTiles;
                break;

            case 15:
            	tiles = edgePieces;
                break;

            case 11:
            	tiles = singlePiece;
                break;

            case 13:
            	tiles = quadTiles;
                break;

            case 1:
            	tiles = pairTiles;
                break;

            case 4:
            	tiles = designTiles;
                break;

            case 6:
            	tiles = triTilesB;
                break;

            case 14:
            	tiles = diagonalPieces;
                break;
        }
        return tiles;
    }

    /**
     * Picks one of the three tri layouts not offered by randomLevelTiles, with about equal chance,
     * using the same remainder-and-abs step as the other pickers.
     */
    public final static int[][] randomTriTiles()
    {
        int val = random.nextInt() % 3;
        val = Math.abs(val);
        int tiles[][] = null;
        switch(val)
        {
            case 0:
                tiles = triTilesA;
                break;

            case 1:
                tiles = triTilesC;
                break;

            case 2:
                tiles = triTilesD;
                break;
        }
        return tiles;
    }

    static 
    {
        // Seeding from the clock makes layout sequences differ per run; this block runs last among
        // the static initializers but still before any method call.
        random = new Random(System.currentTimeMillis());
    }
}
