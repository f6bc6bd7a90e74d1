//====================================================================================================

	/**
	 * 游戏资源接口
	 */
interface GameResources
{

	/**
	 * Animation resource paths; a leading slash makes Class.getResourceAsStream resolve them from
	 * the root of the jar.
	 */
	static final String bossAnimations[] = {
		"/boss.anm2", "/boss1.anm2"
	};
	static final String effectAnimations[] = {
		"/boom.anm2", "/boll.anm2", "/exterier.anm2", "/blox.anm2", "/block.anm2"
	};

	static final String spriteImages[] = {
		"u_kun_ani.png", "bull_demon_ani.png"
	};

	/**
	 * Evaluated once when the interface is initialised; only the returned array {1, 2} is kept.
	 */
	static final short animIdsA[] = initAnimIdsA();

	static short[] initAnimIdsA()
	{
		String[] unusedLabels = {
			"6", "11"
		};
		return (new short[] {
			1, 2
		});
	}

	static final short frameGroupA[] = {
		2, 4, 5
	};
	static final short frameGroupB[] = {
		4, 5
	};

	static final short frameGroupC[] = {
		6, 7, 8
	};

	static final short frameGroupD[] = {
		3
	};

	static final short frameGroupE[] = {
		62, 63, 64
	};

	static final short frameSeqA[] = {
		134, 133, 133
	};

	/**
	 * Evaluated once at interface initialisation; only the returned array {85, 86, 87} is kept.
	 */
	static final short frameSeqB[] = initFrameSeqB();

	static short[] initFrameSeqB()
	{
		short[] unusedIds = {
			178, 2
		};
		return (new short[] {
			85, 86, 87
		});
	}

	/**
	 * Holds null, so any code reading it has to test for null before indexing it or taking its
	 * length.
	 */
	static final String extraNames[] = initExtraNames();

	static String[] initExtraNames()
	{
		short[] unusedIds = {
			125, 7
		};
		return null;
	}

	/**
	 * The splash pictures, each shown on the fill colour of the same index in splashColors.
	 */
	static final String splashImages[] = {
		"/splash.png"
	};

	/**
	 * Colours are packed 0xRRGGBB integers, so the single splash image is shown on white.
	 */
	static final int splashColors[] = {
		0xffffff
	};

	/**
	 * Every row follows one layout: a flag of 0 or 1, a pair count n, then n pairs. When the flag
	 * is 1, a pair (m, 0) follows the first run and opens a second run of m pairs. For example,
	 * {0, 2, 1, 17, 2, 18} holds two pairs, (1, 17) and (2, 18). {1, 1, 6, 137, 2, 0, 1, 138, 3,
	 * 139} holds one pair, then (2, 0), then two more pairs. The second value of each pair counts
	 * up from 1 to 144 across all the rows in order.
	 */
	static final short levelSlides[][] = {
		{
			0, 7, 1, 2, 2, 3, 1, 4, 2, 5, 
			1, 6, 2, 7, 1, 8
		}, {
			0, 3, 1, 9, 2, 10, 1, 11
		}, {
			0, 2, 2, 12, 1, 13
		}, {
			0, 1, 2, 14
		}, {
			0, 1, 1, 15
		}, {
			0, 1, 2, 16
		}, {
			0, 2, 1, 17, 2, 18
		}, {
			0, 2, 2, 19, 1, 20
		}, {
			0, 3, 1, 21, 2, 22, 1, 23
		}, {
			1, 5, 2, 24, 1, 25, 3, 26, 2, 27, 
			3, 28, 6, 0, 3, 29, 2, 30, 3, 31, 
			1, 32, 3, 33, 2, 34
		}, {
			0, 1, 1, 35
		}, {
			0, 2, 3, 36, 1, 37
		}, {
			0, 1, 2, 38
		}, {
			0, 1, 1, 39
		}, {
			0, 2, 3, 40, 1, 41
		}, {
			0, 1, 2, 42
		}, {
			0, 1, 1, 43
		}, {
			0, 3, 3, 44, 1, 45, 2, 46
		}, {
			1, 4, 1, 47, 2, 48, 3, 49, 2, 50, 
			4, 0, 4, 51, 2, 52, 4, 53, 3, 54
		}, {
			0, 3, 1, 55, 3, 56, 2, 57
		}, {
			0, 2, 1, 58, 3, 59
		}, {
			0, 1, 2, 60
		}, {
			0, 2, 2, 61, 3, 62
		}, {
			0, 1, 3, 63
		}, {
			0, 4, 1, 64, 3, 65, 2, 66, 1, 67
		}, {
			0, 1, 2, 68
		}, {
			0, 1, 1, 69
		}, {
			0, 2, 3, 70, 2, 71
		}, {
			0, 3, 3, 72, 2, 73, 1, 74
		}, {
			1, 3, 2, 75, 3, 76, 1, 77, 4, 0, 
			1, 78, 5, 79, 3, 80, 5, 81
		}, {
			0, 1, 1, 82
		}, {
			0, 2, 2, 83, 3, 84
		}, {
			0, 1, 3, 85
		}, {
			0, 1, 2, 86
		}, {
			0, 2, 6, 87, 6, 88
		}, {
			0, 1, 1, 89
		}, {
			0, 1, 2, 90
		}, {
			0, 3, 3, 91, 1, 92, 6, 93
		}, {
			0, 2, 1, 94, 2, 95
		}, {
			1, 3, 2, 96, 6, 97, 3, 98, 3, 0, 
			6, 99, 2, 100, 1, 101
		}, {
			0, 1, 6, 102
		}, {
			0, 1, 2, 103
		}, {
			0, 1, 3, 104
		}, {
			0, 2, 1, 105, 2, 106
		}, {
			0, 1, 3, 107
		}, {
			0, 2, 2, 108, 1, 109
		}, {
			0, 1, 1, 110
		}, {
			0, 2, 6, 111, 1, 112
		}, {
			0, 1, 2, 113
		}, {
			0, 1, 1, 114
		}, {
			0, 2, 3, 115, 1, 116
		}, {
			1, 3, 3, 117, 1, 118, 2, 119, 2, 0, 
			6, 120, 1, 121
		}, {
			0, 2, 6, 122, 2, 123
		}, {
			0, 1, 3, 124
		}, {
			0, 2, 1, 125, 2, 126
		}, {
			0, 5, 6, 127, 2, 128, 1, 129, 3, 130, 
			1, 131
		}, {
			0, 3, 1, 132, 3, 133, 6, 134
		}, {
			0, 2, 1, 135, 6, 136
		}, {
			1, 1, 6, 137, 2, 0, 1, 138, 3, 139
		}, {
			0, 5, 3, 140, 3, 141, 3, 142, 2, 143, 
			1, 144
		}
	};

	/**
	 * Aligned by index with slideDirections; the last three entries share one image.
	 */
	static final String slideImages[] = {
		"/Siuan_tszan.png", "/Loshan.png", "/sun_u_kun.png", "/pig.png", "/monc.png", "/bull_demon.png", "/bull_demon.png",
		"/bull_demon.png"
	};

	/**
	 * One value per entry of slideImages, matched by index; every value here is 1 or 2.
	 */
	static final short slideDirections[] = {
		1, 2, 1, 2, 1, 2, 2, 2
	};
	/**
	 * The names carry no extension; MusicPlayer.addTrack appends .mid to each name it is given.
	 */
	static final String musicTracks[] = initMusicTracks();

	static String[] initMusicTracks()
	{
		short[] unusedIds = {
			77, 78, 79, 80, 81, 82, 83, 84
		};
		return (new String[] {
			"/menu", "/towater", "/start", "/win", "/lose", "/mapselect"
		});
	}

	/**
	 * Six archive resource paths, indexed 0 to 5.
	 */
	static final String levelArchives[] = {
		"/ljw_01_10.arc", "/ljw_11_20.arc", "/ljw_21_30.arc", "/ljw_31_40.arc", "/ljw_41_50.arc", "/ljw_51_58.arc"
	};
}
