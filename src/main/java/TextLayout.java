//====================================================================================================

	/**
	 * 文本布局管理器
	 */
public final class TextLayout
{

	public TextLayout(GameCanvas canvas, GameUpdater updater)
	{
		this.canvas = canvas;
		this.updater = updater;
	}

	/**
	 * Lays out a bordered message box on the shared canvas and writes every result into canvas
	 * fields, returning nothing. The box is made of wrapped lines, its size, its border tiles, the
	 * x of each line, the text area, the scroll arrows and, in some states, the cursor.
	 */
	public final void layoutMessage(String title, 
			String message, 
			int optionCount, 
			boolean isTransition, 
			boolean fullScreen, 
			boolean twoColumn, 
			int menuX, 
			int menuY,
			boolean isCursor) 
	//--------------------------------------------------------------------------------
		{
			canvas.setPanelVisible(true);
			int progressHeight = GameCanvas.headerHeight >> canvas.getHeaderShift();	
			int tabTextHeight = canvas.getFooterHeight();
			int iOffsetY = GameUtil.getFrameSize(GameUtil.uiSprites, 159, 1) + 4;
			int menuWidth = 0;
			int menuHeight = 0;
			// menuY 0 or 1 takes the width from menuX and the height from the screen. menuY 2
			// takes the full screen width and the back-buffer height. Any other value leaves both
			// at 0. On a 176-pixel screen, menuX 2 gives 2*176/3 = 117 and menuX 0 gives
			// 15*(176>>4) = 165.
			if(menuY != 0 && menuY != 1)
			{
				if(menuY == 2)
				{
					menuWidth = GameCanvas.screenWidth;
					menuHeight = GameCanvas.getBackBuffer().getHeight();
				}
			} else
			{
				if(menuX != 0)
				{
					menuWidth = (menuX * GameCanvas.screenWidth) / (menuX + 1);
				} else
				{
					menuWidth = 15 * (GameCanvas.screenWidth >> 4);
				}
				if(isTransition)
				{
					menuHeight = (GameCanvas.screenHeight - progressHeight) - tabTextHeight;
				} else
				{
					menuHeight = GameCanvas.screenHeight - iOffsetY;
				}
			}
			int iCornersW = GameUtil.getFrameSize(GameUtil.uiSprites, 149, 0) << 1;
			int iEdgeW = GameUtil.getFrameSize(GameUtil.uiSprites, 152, 0);
			if(title != "")
			{
				message = title + "\n\n" + message;
			}
			if(fullScreen)
			{
				menuWidth = GameCanvas.screenWidth;
			}
			// The width snaps down to two corners plus whole edge tiles. With 8-pixel corners,
			// 10-pixel edges and menuWidth 165, iEdgeCount = (165-16)/10 = 14 and iLayoutWidth =
			// 16+140 = 156.
			int iEdgeCount = (menuWidth - iCornersW) / iEdgeW;
			int iLayoutWidth = iCornersW + iEdgeCount * iEdgeW;
			// The title is wrapped alone only to count its lines, plus one for the blank
			// separator. The next wrap of the combined message replaces textLines with the title,
			// the blank line and the body together.
			if(title == "")
			{
				canvas.setTitleLineCount(0);
			} else
			{
				canvas.setTextLines(GameUtil.wrapText(title, (byte)0, iLayoutWidth - (canvas.getTextPadding() << 1)));
				canvas.setTitleLineCount(canvas.getTextLines().length + 1);
			}
			canvas.setTextLines(GameUtil.wrapText(message, (byte)0, iLayoutWidth - (canvas.getTextPadding() << 1)));
			canvas.setLineCount(canvas.getTextLines().length);
			// Appends one newline for each line the wrapped text falls short of optionCount, then
			// rewraps so that lineCount reflects the padding.
			if(optionCount != 0)
			{
				for(int i = canvas.getLineCount(); i < optionCount; i++)
				{
					message = message + "\n";
				}

				canvas.setTextLines(GameUtil.wrapText(message, (byte)0, iLayoutWidth - (canvas.getTextPadding() << 1)));
				canvas.setLineCount(canvas.getTextLines().length);
			}
			int iStartX = (GameCanvas.screenWidth - iLayoutWidth) >> 1;
			// Visible rows are the whole lines that fit inside the padded height. Short text
			// shrinks the box to its own line count unless fullScreen is set.
			canvas.setVisibleLineCount(((menuHeight - (canvas.getTextPadding() << 1)) / GameCanvas.getLineHeight()));
			if(canvas.getLineCount() < canvas.getVisibleLineCount() && !fullScreen)
			{
				canvas.setVisibleLineCount(canvas.getLineCount());
			}
			// iBoxH is fixed before optionCount overrides the visible count, so vertical centring
			// uses the text height, while the side tiles and text area use optionCount.
			int iBoxH = (canvas.getVisibleLineCount() * GameCanvas.getLineHeight() + (canvas.getTextPadding() << 1));
			int iStartY = 0;
			if(optionCount > 0)
			{
				canvas.setVisibleLineCount(optionCount);
			}
			// menuY 0 centres the box vertically. menuY 1 and 2 set it above the bottom band of
			// height iOffsetY, 2 pixels lower or higher respectively.
			if(menuY == 0)
			{
				if(isTransition)
				{
					iStartY = progressHeight + ((GameCanvas.screenHeight - progressHeight - tabTextHeight - iBoxH) >> 1);
				} else
				{
					iStartY = (GameCanvas.screenHeight - iOffsetY) - iBoxH >> 1;
				}
			} else
			if(menuY == 1)
			{
				int iEdgeH = (canvas.getVisibleLineCount() * GameCanvas.getLineHeight()) + (canvas.getTextPadding() << 1);
				iStartX = (GameCanvas.screenWidth - iLayoutWidth) >> 1;
				iStartY = ((GameCanvas.screenHeight - iOffsetY) - iEdgeH) + 2;
			} else
			if(menuY == 2)
			{
				int iEdgeH = (canvas.getVisibleLineCount() * GameCanvas.getLineHeight()) + (canvas.getTextPadding() << 1);
				iStartX = (GameCanvas.screenWidth - iLayoutWidth) >> 1;
				iStartY = ((GameCanvas.screenHeight - iOffsetY) - iEdgeH) - 2;
			}
					
			// Each frame-part row holds x, y and a uiSprites frame, appended as the top-left
			// corner 149, the top edges 152, the top-right 155, the side pairs, the bottom-left
			// 150, the bottom edges 154 and the bottom-right 156.
			canvas.setFramePartCount(0);
			canvas.getFrameParts()[canvas.getFramePartCount()][0] = iStartX;
			canvas.getFrameParts()[canvas.getFramePartCount()][1] = iStartY;
			canvas.getFrameParts()[canvas.getFramePartCount()][2] = 149;
			canvas.setFramePartCount(canvas.getFramePartCount() + 1);
			int iCurX = iStartX + GameUtil.getFrameSize(GameUtil.uiSprites, 149, 0);
			int i;
			for(i = 0; i < iEdgeCount; i++)
			{
				canvas.getFrameParts()[canvas.getFramePartCount()][0] = iCurX;
				canvas.getFrameParts()[canvas.getFramePartCount()][1] = iStartY;
				canvas.getFrameParts()[canvas.getFramePartCount()][2] = 152;
				canvas.setFramePartCount(canvas.getFramePartCount() + 1);
				iCurX += GameUtil.getFrameSize(GameUtil.uiSprites, 152, 0);
			}

			canvas.setLineXs(new int[canvas.getLineCount()]);
			int iW = 0;
			if(twoColumn)
			{
				for(i = 0; i < canvas.getLineCount(); i++)
				{
					canvas.getLineXs()[i] = iStartX + canvas.getTextPadding() + (((iLayoutWidth - (canvas.getTextPadding() << 1)) - GameUtil.getTextWidth(canvas.getTextLines()[i], (byte)0)) >> 1);
				}

			} else
			{
				// Title rows are centred one by one, and body rows share a single x. Outside state
				// 1033 that shared offset is 1 plus half the slack left by the widest body line:
				// widest 100 in 140 gives 21. In state 1033 it stays 0. twoColumn instead centres
				// every line on its own.
				for(i = 0; i < canvas.getTitleLineCount(); i++)
				{
					canvas.getLineXs()[i] = iStartX + canvas.getTextPadding() + (((iLayoutWidth - (canvas.getTextPadding() << 1)) - GameUtil.getTextWidth(canvas.getTextLines()[i], (byte)0)) >> 1);
				}

				if(GameCanvas.getState() != 1033)
				{
					// 选项行按最宽的一行整体居中
					for(i = canvas.getTitleLineCount(); i < canvas.getLineCount(); i++)
					{
						int lineWidth = GameUtil.getTextWidth(canvas.getTextLines()[i], (byte)0);
						if(lineWidth > iW)
						{
							iW = lineWidth;
						}
					}
					
					iW = 1 + (((iLayoutWidth - (canvas.getTextPadding() << 1)) - iW) >> 1);
				}
				for(i = canvas.getTitleLineCount(); i < canvas.getLineCount(); i++)
				{
					canvas.getLineXs()[i] = iStartX + canvas.getTextPadding() + iW;
				}

			}
			canvas.setTextTop((iStartY + canvas.getTextPadding()));
			// Marks where the right-hand parts begin; the top-right corner sits at iCurX, just
			// past the last top edge tile.
			canvas.setFrameRightIndex((short)canvas.getFramePartCount());
			canvas.getFrameParts()[canvas.getFramePartCount()][0] = iCurX;
			canvas.getFrameParts()[canvas.getFramePartCount()][1] = iStartY;
			canvas.getFrameParts()[canvas.getFramePartCount()][2] = 155;
			canvas.setFramePartCount(canvas.getFramePartCount() + 1);
			// Side tiles start below the top corner and step by frame 151's height. Each step adds
			// a right tile 153 and a left tile 151. iYF stops at the first step at or past iEndY,
			// which becomes the y of the bottom row.
			int iYF = iStartY + GameUtil.getFrameSize(GameUtil.uiSprites, 149, 1);
			canvas.getTextArea()[0] = (iStartX + canvas.getTextPadding());
			canvas.getTextArea()[1] = (iStartY + canvas.getTextPadding()) - 2 + 1;
			int iEndY = iStartY + canvas.getVisibleLineCount() * GameCanvas.getLineHeight();
			for(; iYF < iEndY; iYF += GameUtil.getFrameSize(GameUtil.uiSprites, 151, 1))
			{
				canvas.getFrameParts()[canvas.getFramePartCount()][0] = iCurX;
				canvas.getFrameParts()[canvas.getFramePartCount()][1] = iYF;
				canvas.getFrameParts()[canvas.getFramePartCount()][2] = 153;
				canvas.setFramePartCount(canvas.getFramePartCount() + 1);
				canvas.getFrameParts()[canvas.getFramePartCount()][0] = iStartX;
				canvas.getFrameParts()[canvas.getFramePartCount()][1] = iYF;
				canvas.getFrameParts()[canvas.getFramePartCount()][2] = 151;
				canvas.setFramePartCount(canvas.getFramePartCount() + 1);
			}

			canvas.getFrameParts()[canvas.getFramePartCount()][0] = iStartX;
			canvas.getFrameParts()[canvas.getFramePartCount()][1] = iYF;
			canvas.getFrameParts()[canvas.getFramePartCount()][2] = 150;
			canvas.setFramePartCount(canvas.getFramePartCount() + 1);
			int iBottomX = iStartX + GameUtil.getFrameSize(GameUtil.uiSprites, 149, 0);
			for(i = 0; i < iEdgeCount; i++)
			{
				canvas.getFrameParts()[canvas.getFramePartCount()][0] = iBottomX;
				canvas.getFrameParts()[canvas.getFramePartCount()][1] = iYF;
				canvas.getFrameParts()[canvas.getFramePartCount()][2] = 154;
				canvas.setFramePartCount(canvas.getFramePartCount() + 1);
				iBottomX += GameUtil.getFrameSize(GameUtil.uiSprites, 154, 0);
			}

			// The text area is x, y, width and height. Its width runs to the end of the bottom
			// edge tiles plus 3, and its height covers the visible lines minus one line gap plus
			// 4.
			canvas.getTextArea()[2] = iBottomX - canvas.getTextArea()[0] + 3;
			canvas.getTextArea()[3] = canvas.getVisibleLineCount() * GameCanvas.getLineHeight() - GameCanvas.getLineGap() + 4;
			canvas.getFrameParts()[canvas.getFramePartCount()][0] = iBottomX;
			canvas.getFrameParts()[canvas.getFramePartCount()][1] = iYF;
			canvas.getFrameParts()[canvas.getFramePartCount()][2] = 156;
			canvas.setFramePartCount(canvas.getFramePartCount() + 1);
			canvas.setScrollable(false);
			canvas.setScrollRow(0);
			// On overflow, the last visible row is given to the scroll arrows, and scrollRow is
			// clamped to the range 0 to lineCount minus the visible rows.
			if((canvas.getVisibleLineCount()) < canvas.getLineCount())
			{
				canvas.setScrollable(true);
				canvas.setVisibleLineCount(canvas.getVisibleLineCount() - 1);
				updater.updateScrollBar();
				if(canvas.getScrollRow() <= 0)
				{
					canvas.setScrollRow(0);
				} else
				if(canvas.getScrollRow() >= canvas.getLineCount() - (canvas.getVisibleLineCount()))
				{
					canvas.setScrollRow(canvas.getLineCount() - (canvas.getVisibleLineCount()));
				}
				// Slots 0-2 and 3-5 each hold a 0 or 1 tag followed by x and y on the freed row.
				// With a 176-pixel screen and 8-pixel arrows, x is 88-12 = 76 and 88+4 = 92.
				canvas.getScrollArrows()[0] = 0;
				canvas.getScrollArrows()[1] = (GameCanvas.screenWidth >> 1) - 3 * (GameUtil.getFrameSize(GameUtil.uiSprites, 142, 0) >> 1);
				canvas.getScrollArrows()[2] = canvas.getTextTop() + GameCanvas.getLineHeight() * canvas.getVisibleLineCount() + ((GameCanvas.getLineHeight() - GameUtil.getFrameSize(GameUtil.uiSprites, 142, 1)) >> 1) + (GameCanvas.getLineGap() >> 1);
				canvas.getScrollArrows()[3] = 1;
				canvas.getScrollArrows()[4] = (GameCanvas.screenWidth >> 1) + (GameUtil.getFrameSize(GameUtil.uiSprites, 142, 0) >> 1);
				canvas.getScrollArrows()[5] = canvas.getScrollArrows()[2];
			}
			if(canvas.getSavedSelection() != canvas.getScrollRow())
			{
				updater.updateScrollBar();
			}
			// Adds textTop to the stored y values, so beforehand they must hold offsets from the
			// text top; a second pass in state 5 would shift them again.
			if(GameCanvas.getState() == 5)
			{
				for(i = 0; i < canvas.getCharacterCount(); i++)
				{
					canvas.getCharPositions()[i][1] += canvas.getTextTop() + GameCanvas.getLineHeight();
				}

				canvas.getNameBoxRect()[1] += canvas.getTextTop();
				canvas.getNameBoxRect()[3] += canvas.getTextTop();
				canvas.getCursorRect()[1] = canvas.getTextTop() + GameCanvas.getCursorOffsetY() + GameCanvas.getLineHeight() + GameCanvas.getLineGap();
			}
			if(GameCanvas.getState() == 1032 || GameCanvas.getState() == 1034 || GameCanvas.getState() == 14 || GameCanvas.getState() == 20240 || GameCanvas.getState() == 2088 || GameCanvas.getState() == 15 || GameCanvas.getState() == 200 || 
					GameCanvas.getState() == 1038 || GameCanvas.getState() == 16 || GameCanvas.getState() == 2 || GameCanvas.getState() == 2089 || GameCanvas.getState() == 2024)
			{
				// Restoring puts the cursor, scroll row and selection back on the savedSelection
				// row below the title and resets the timer and the change flag. Otherwise the
				// cursor sits on the first row after the title.
				if(canvas.shouldRestoreSelection())
				{
					canvas.getCursorRect()[1] = canvas.getTextTop() + canvas.getTitleLineCount() * GameCanvas.getLineHeight() + (canvas.getSavedSelection() - 0) * GameCanvas.getLineHeight();
					canvas.setScrollRow(canvas.getSavedSelection());
					canvas.setSelection(canvas.getSavedSelection());
					canvas.setSelectionTicks(0);
					canvas.setSelectionChanged(false);
				} else
				{
					canvas.getCursorRect()[1] = canvas.getTextTop() + canvas.getTitleLineCount() * GameCanvas.getLineHeight();
				}
				canvas.getCursorIcon()[0] = 0;
				// The icon flag is set only with isCursor. The x offset is half a line height
				// minus the icon width, and the y offset centres the icon within the cursor
				// rectangle's height.
				if(isCursor)
				{
					canvas.getCursorIcon()[0] = 1;
					canvas.getCursorIcon()[1] = -GameUtil.getFrameSize(GameUtil.uiSprites, 145, 0) + (GameCanvas.getLineHeight() >> 1);
					canvas.getCursorIcon()[2] = (canvas.getCursorRect()[3] - GameUtil.getFrameSize(GameUtil.uiSprites, 145, 1)) >> 1;
				}
			}
			canvas.refreshLayout();
			canvas.setPanelDone(true);
			canvas.setFullRedraw(true);
		}

	private GameCanvas canvas;
	private GameUpdater updater;
}
