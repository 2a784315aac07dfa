/*
 * Shows a virtual PIN pad over an Android activity and reports where each key sits on screen,
 * packed into a byte table. In the image style, key rectangles come from the public VKBD fields.
 * Digit slots may be shuffled and the whole pad shifted inside a moving range, and each key is
 * drawn from a bitmap file. The two text styles hand off to an inner class that builds a 4x3 table
 * of text keys and records each key's screen rectangle once layout finishes. showPINPAD builds the
 * views, posts them to the UI thread, then fills the caller's buffer with a 3-byte header and 16
 * nine-byte key records. showPINDigits updates the masked digit line, and removeAllView detaches
 * the overlay and restores system UI state; several tables and positions are static, so instances
 * share them.
 */
package CTOS;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

/**
 *  Virtual PIN PAD drawn from image files or from built-in text keys,
 *	with a text field that shows the masked PIN digits.
 */

public class CtEMVCusPINPadbyImg {
	 static {
	        // Runs once when the class is first loaded, before any instance exists.
	        CTOS_CtEMVCusPINPadbyImg_VERSION.showVersion();
	        System.out.println("Enter CtEMVCusPINPadbyImg");
	    }

	private static final String TAG = "CtEMVCusPINPadbyImg";

	/**
	 * Key rectangles {left, top, right, bottom} for the current image pad, one row per key in the
	 * order 1-9, 0, Enter, Clear, Cancel, F1-F3. In the text styles showPINPAD replaces it with
	 * the inner 16x5 table. It is static, so every instance reads and overwrites the same table.
	 */
	private static int[][] PINPadLocation;

	/**
	 * Last complete display rotation and real size read by getPINPadRotationLocation. They are
	 * static, so a later instance whose own display query fails can fall back on them; -1 means
	 * nothing has been read yet.
	 */
	private static int pre_displayRotation = -1,
		pre_resolutionHeight = -1,
		pre_resolutionWidth = -1;

 	/**
 	 * Full-screen overlay holding every view of the pad. Each showPINPAD call creates a new one,
 	 * and removeAllView detaches it and sets it back to null.
 	 */
 	private RelativeLayout relativeLayout = null;
 	/**
 	 * Masked digit line and title line. Each is null until showPINPAD's UI runnable builds it, or
 	 * stays null when disabled, which is why showPINDigits checks both before writing.
 	 */
 	TextView PinDigitEditText = null;
 	TextView PinDigitTextView = null;
	/**
	 * Activity from the latest showPINPAD call. setPINPadLocation, showPINDigits and
	 * getPINPadRotationLocation read it, so showPINPAD must have run first.
	 */
	Activity activity;

	/**
     * Error code: invalid parameter.
     */
	public final static int d_EMV_CUSPINPAD_ERR_INVALID_PARA = 2;

	/**
	 * Real screen size captured by each showPINPAD call. It is static, so MovingRange_paramscheck
	 * and the digit-line centring use the size from the latest call of any instance.
	 */
	static int resolution_height, resolution_width;
	/**
	 * Top-left margin of the last randomly placed text-style pad. It is static, so the next pad
	 * from any instance is kept away from it.
	 */
	private static int prex = 0, prey = 0;
	/**
	 * Pixel size of the image pad's bounding box (from GetPINPadSize) and its top-left corner
	 * (from GetPINPadNormalizeOffset), both used to shift the pad inside the moving range.
	 */
	static int layoutWidth, layoutHeight, iXoffset,  iYoffset;

	/**
	 * Display rotation and real size for getPINPadRotationLocation. -1 means not yet read; once
	 * read they are kept for the life of the instance.
	 */
	public int displayRotation = -1;
	public int resolutionHeight = -1;
	public int resolutionWidth = -1;

	/**
	 * Monitor that getPINPadLocation16x4 waits on while the static location table holds only
	 * zeros.
	 */
	Object syncToken = new Object();
	private boolean movingflag;	
	
	/**
	 * Text-key pad used by the KMS styles. It builds twelve grid keys plus one separate label key,
	 * then records each key's screen rectangle from a layout callback.
	 */
	private class VirtualPINPad_KMS_Stytle {
		String TAG="CtEMVCusPINPadbyImg";
		
		private static final int d_SCREEN_PORTRAIT 				= 0;
		private static final int d_SCREEN_LANDSCAPE 			= 1;
		private static final int d_SCREEN_REVERSE_PORTRAIT 		= 2;
		private static final int d_SCREEN_REVERSE_LANDSCAPE 	= 3;
		
		/**
		 * Key codes match the outer class's: digits as ASCII, C cancel, R clear, A enter, and S
		 * for a blank filler entry.
		 */
		private static final byte VKBD_0_btn = '0';
		private static final byte VKBD_1_btn = '1';
		private static final byte VKBD_2_btn = '2';
		private static final byte VKBD_3_btn = '3';
		private static final byte VKBD_4_btn = '4';
		private static final byte VKBD_5_btn = '5';
		private static final byte VKBD_6_btn = '6';
		private static final byte VKBD_7_btn = '7';
		private static final byte VKBD_8_btn = '8';
		private static final byte VKBD_9_btn = '9';
		private static final byte VKBD_CANCEL_btn = 'C';
		private static final byte VKBD_CLEAR_btn  = 'R';
		private static final byte VKBD_ENTER_btn  = 'A';
		private static final byte VKBD_SPACE_btn  = 'S';

		private static final int VKBD_TYPE_UNKNOWN 	= 0;
		private static final int VKBD_TYPE_NUM 		= 1;
		private static final int VKBD_TYPE_ENTER 	= 2;
		private static final int VKBD_TYPE_CLEAR 	= 3;
		private static final int VKBD_TYPE_CANCEL 	= 4;
		private static final int VKBD_TYPE_SPACE 	= 5;
		
		/**
		 * Key code per slot. Slots 0-11 fill the 4x3 grid row by row, slot 12 is the label key
		 * outside the grid, and 13-15 are filler entries.
		 */
		private byte[] PINPadBody;
		/**
		 * Screen rectangle per slot as {left, top, right, bottom, key code}. Inside this class it
		 * hides the outer static table of the same name.
		 */
		private int[][] PINPadLocation = new int[16][5];
		
		/**
		 * One view per slot, parallel to PINPadBody and PINPadLocation.
		 */
		private TextView[] textView;
		
		/**
		 * Returns its first argument. In the call below the second argument performs an
		 * assignment, so one expression exchanges two array entries.
		 */
		private byte swap(byte a, byte b) {
	        return a;
	    }

		/**
		 * Runs on the calling thread. It sets up key codes and views, registers the layout
		 * listener, and posts view construction to the UI thread, so positions are only available
		 * later through getPINPadLocation.
		 */
		public VirtualPINPad_KMS_Stytle(Activity activity, RelativeLayout relativeLayout, 
												byte RandomMode, byte MovingMode, int VPPMode) {
			// Any style other than KMS_1 puts Cancel in the grid and Clear in slot 12 below it.
			// KMS_1 does the reverse, as the slot 12 label chosen later confirms.
			if (VPPMode != d_PINPAD_STYLE_KMS_1) {
				PINPadBody = new byte[]{VKBD_1_btn, VKBD_2_btn, VKBD_3_btn, VKBD_4_btn, VKBD_5_btn, VKBD_6_btn,
	                    VKBD_7_btn, VKBD_8_btn, VKBD_9_btn, VKBD_0_btn, VKBD_CANCEL_btn, VKBD_ENTER_btn, VKBD_CLEAR_btn, VKBD_SPACE_btn, VKBD_SPACE_btn, VKBD_SPACE_btn};

			} else {
				PINPadBody = new byte[]{VKBD_1_btn, VKBD_2_btn, VKBD_3_btn, VKBD_4_btn, VKBD_5_btn, VKBD_6_btn,
						                    VKBD_7_btn, VKBD_8_btn, VKBD_9_btn, VKBD_0_btn, VKBD_CLEAR_btn,  VKBD_ENTER_btn, VKBD_CANCEL_btn, VKBD_SPACE_btn,  VKBD_SPACE_btn, VKBD_SPACE_btn};
			}
			
			// Read before the overlay has been measured, so these can be 0. The moving placement
			// below then falls back to the real display size.
			int intLayoutWidth  = relativeLayout.getWidth();
			int intLayoutHeight = relativeLayout.getHeight();
			double LayoutWidth, LayoutHeight;
			
			LayoutWidth = intLayoutWidth;
			LayoutHeight = intLayoutHeight;
			Log.d(TAG, "VPINPAD, LayoutWidth : " + String.valueOf(intLayoutWidth));
			Log.d(TAG, "VPINPAD, LayoutHeight : " + String.valueOf(intLayoutHeight));
			Log.d(TAG, "VPINPAD, Btn W : " + String.valueOf(LayoutWidth * 0.1805555522441864));
			Log.d(TAG, "VPINPAD, Btn H : " + String.valueOf(LayoutHeight * 0.126953125));
			
			textView = new TextView[16];
			
			// Every key starts as a 130x130 view showing "_". isPINPadLocationAllOK treats that
			// label as "not placed yet".
			for (int i = 0; i < textView.length; i++) {
				textView[i] = new TextView(activity);
				textView[i].setGravity(Gravity.CENTER);
				textView[i].setTextColor(Color.DKGRAY);
				textView[i].setHeight(130);
				textView[i].setWidth(130);
				textView[i].setText("_");
			}
			
	        // Slots 13-15 are never added to the layout. They get a blank label and a fixed
	        // 0,0-20,20 rectangle with the filler code so that the readiness check passes for
	        // them.
	        for (int i = 13; i < textView.length; i++) {
	            textView[i].setText(" ");
	            PINPadLocation[i][0] = 0;
				PINPadLocation[i][1] = 0;
				PINPadLocation[i][2] = 20;
				PINPadLocation[i][3] = 20;
				PINPadLocation[i][4] = VKBD_SPACE_btn;
	        }
			
			// shuffle only permutes slots 0-9, the ten digits, so the function keys keep their
			// slots.
			if (RandomMode == 1)
				shuffle();
			// Arguments are evaluated left to right: swap receives the old slot 9, slot 9 takes
			// slot 10, and slot 10 takes the old slot 9. Unshuffled, the bottom grid row becomes
			// function key, 0, Enter; after a shuffle, whichever digit landed in slot 9 moves to
			// the middle.
			PINPadBody[10] = swap(PINPadBody[9], PINPadBody[9] = PINPadBody[10]);
			// Runs on the UI thread after each layout pass. It keeps recording positions until
			// every rectangle is valid, then unregisters itself.
			relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	        {
	            @Override
	            public void onGlobalLayout()
	            {
	            	Log.d(TAG, "VPINPAD, onGlobalLayout -->");
            		
            		// Holds the table's lock while writing rows, so the readiness check never sees
            		// a half-written row.
            		synchronized(PINPadLocation) {
        	            // Display size and orientation are read only for the log lines below. The
        	            // rectangles come from each view's own on-screen position.
        	            DisplayMetrics display = new DisplayMetrics();
        	            Display mDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(display);
        	            int screen_Width  = display.widthPixels;
        	            int screen_Height = display.heightPixels;
        	            
        	            int rotation = mDisplay.getRotation();
        	            
        	            int orientation = activity.getResources().getConfiguration().orientation;
        	            
        	            if (orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_0) {
        	                Log.d(TAG, "VPINPAD, Screen Portrait");
        	            }else if (orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_90) {
        	                Log.d(TAG, "VPINPAD, Screen Landscape");
        	            }else if (orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_180) {
        	                Log.d(TAG, "VPINPAD, Screen Reverse Portrait");
        	            }else if (orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_270) {
        	                Log.d(TAG, "VPINPAD, Screen Reverse Landscape");
        	            }else {
        	                Log.d(TAG, "VPINPAD, Unknown Screen Orintation");
        	            }
        	            
        	            Log.d(TAG, "VPINPAD, force portrait");
        	            
                        Log.d(TAG, "VPINPAD, Screen Resolution(W,H)  : " + String.valueOf(screen_Width) + ", " + String.valueOf(screen_Height));
        	            // Only slots 0-12 are measured; slots 13-15 keep their fixed filler
        	            // rectangles.
        	            for (int i = 0; i < 13; i++) {
        	                int[] keyOnScreen = new int[2];
        	
                            // Absolute screen coordinates, so the rectangle already includes the
                            // status bar and any random margin.
                            textView[i].getLocationOnScreen(keyOnScreen);
        	                int x = keyOnScreen[0];
        	                int y = keyOnScreen[1];
        	
                            Log.d(TAG, "VPINPAD, " + String.format("locationOrigin(X,Y,W,H) : %4d, %4d, %4d, %4d", x, y, textView[i].getWidth(), textView[i].getHeight()));
        	                int w = textView[i].getWidth();
        	                int h = textView[i].getHeight();
        	                PINPadLocation[i][0] = x;
        	                PINPadLocation[i][1] = y;
                            // Columns 2 and 3 hold the right and bottom edges, not width and
                            // height.
                            PINPadLocation[i][2] = x + textView[i].getWidth();
                            PINPadLocation[i][3] = y + textView[i].getHeight();
        	                Log.d(TAG, "VPINPAD, " + String.format("location(X,Y,W,H)       : %4d, %4d, %4d, %4d", PINPadLocation[i][0], PINPadLocation[i][1], w, h));
        	
                            // Recovers the key code from the label the UI runnable wrote. Enter,
                            // Clear and Cancel map to A, R and C, a blank maps to S, and anything
                            // else, digits included, maps to its first byte. A view not yet
                            // relabelled still reads "_", which keeps the table "not ready".
                            String textViewString = textView[i].getText().toString();
        	                byte key = textViewString.equals("Enter") ? VKBD_ENTER_btn:
        	                			textViewString.equals("Clear") ? VKBD_CLEAR_btn:
                                            textViewString.equals("Cancel") ? VKBD_CANCEL_btn:
        	                			textViewString.equals(" ") ? VKBD_SPACE_btn:
        	                			(textViewString.equals("1") || textViewString.equals("2") || textViewString.equals("3") ||
                                        textViewString.equals("4") || textViewString.equals("5") || textViewString.equals("6") ||
                                        textViewString.equals("7") || textViewString.equals("8") || textViewString.equals("9") || textViewString.equals("0")) ?
                                        (textViewString.getBytes()[0]) : (textViewString.getBytes()[0]);

        	                PINPadLocation[i][4] = key;
        	            }
    				}
            		
            		// Keeps listening until every slot has both a position and a real key code.
            		// The first layout passes can run before the UI runnable has relabelled the
            		// views.
            		if(isPINPadLocationAllOK()) {
	            		Log.d(TAG, "VPINPAD, Remove onGlobalLayout Listener");
	            		// removeOnGlobalLayoutListener exists from API 16; older platforms have
	            		// only the older spelling.
	            		if(Build.VERSION.SDK_INT>= 16) {	
		            		relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	            		} else {
	            			relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            		}
            		}
	            }

		    });

			// Builds and attaches the grid on the UI thread. The layout callback above then
			// measures the result.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "VPINPAD, runOnUiThread -->");
					int x, y, gravity;
                    RelativeLayout.LayoutParams rlp  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// MovingMode 0 fills the parent and centres the grid. Otherwise the grid is
					// pinned to the top left and pushed in by a random margin.
					if (MovingMode == 0) {
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						x = 0;
						y = 0;
						gravity = Gravity.CENTER;
					} else {
						Random rand = new Random();
						int new_resolution_width = intLayoutWidth;
						int new_resolution_height = intLayoutHeight;
						if (new_resolution_width == 0 || new_resolution_height == 0) {
							DisplayMetrics display = new DisplayMetrics();
							((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(display);
							new_resolution_width = display.widthPixels;;
							new_resolution_height = display.heightPixels;
							Log.d(TAG, "VPINPAD, moving new W = " + String.valueOf(new_resolution_width));
							Log.d(TAG, "VPINPAD, moving new H = " + String.valueOf(new_resolution_height));
						}
						// Leaves room for a 480x640-pixel block. For a 720x1280 layout the margins
						// are drawn from 0-239 and 0-639.
						x = new_resolution_width - 480;
						y = new_resolution_height - 640;
						if(x > 0 && y > 0) {
							int range_x = x;
							int range_y = y;
							int tryCount = 0;
							// Draws again until the new corner is at least 140 px from the
							// previous one on either axis. It gives up after eleven draws and
							// keeps the last one.
							while (true) {
						    	x = rand.nextInt(range_x); 
						    	y = rand.nextInt(range_y);
						    	
						    	// keep away from the previous position
						    	if((Math.abs(prex-x) >= 140) || (Math.abs(prey-y) >= 140)) {
						    		break;
						    	}
						    	if (tryCount++ >= 10) {
						    		break;
						    	}
							}
						} else {
							// When the layout is too small for a margin range, the grid sits at
							// the top left.
							x = y = 0;
						}
						
						// These are static, so the next pad, from any instance, is kept away from
						// this position.
						prex = x;
						prey = y;
						
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						rlp.setMargins(x, y, 0, 0);
						gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
					}
					TableLayout.LayoutParams layoutParams  = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					TableLayout tableLayout = new TableLayout(activity);
					tableLayout.setLayoutParams(rlp);
					tableLayout.setGravity(gravity);
					
					// 4 table rows of 3 cells each; the slot index row*3 + column runs from 0 to 11.
					for (int row = 0; row < 4; row++) {
						TableRow tableRow = new TableRow(activity);
						tableRow.setGravity(gravity);
						for (int column = 0; column < 3; column++) {
							TableRow.LayoutParams params   = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.setMargins(0, 0, 0, 0);
							AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f); 
							// Fade-in length grows with the slot index: slot 0 appears at once,
							// slot 11 fades in over 3300 ms.
							anim.setDuration((row*3 + column) * 300);
							GradientDrawable buttonShape = new GradientDrawable();
							if (PINPadBody[ row * 3 + column ] == VKBD_ENTER_btn) {
								// KMS_1 shows Enter and Cancel as plain text; the other style
								// gives them green and red oval backgrounds.
								if (VPPMode != d_PINPAD_STYLE_KMS_1) {
									buttonShape.setColor(0xFF94CE9C);
									buttonShape.setStroke(3, 0xFF444444);
									buttonShape.setShape(buttonShape.OVAL);
									textView[ row * 3 + column ].setBackground(buttonShape);
								}
								textView[ row * 3 + column ].setLayoutParams(params);
								textView[ row * 3 + column ].setText(new String("Enter"));
								textView[ row * 3 + column ].setTextSize(25);
							} 
							else if (PINPadBody[ row * 3 + column ] == VKBD_CLEAR_btn) {
								textView[ row * 3 + column ].setLayoutParams(params);
								textView[ row * 3 + column ].setText(new String("Clear"));
								textView[ row * 3 + column ].setTextSize(25);
							}
							else if (PINPadBody[ row * 3 + column ] == VKBD_CANCEL_btn) {
								if (VPPMode != d_PINPAD_STYLE_KMS_1) {
									buttonShape.setColor(0xFFDF6668);
									buttonShape.setStroke(3, 0xFF444444);
									buttonShape.setShape(buttonShape.OVAL);
									textView[ row * 3 + column ].setBackground(buttonShape);
								}
								textView[ row * 3 + column ].setLayoutParams(params);
								textView[ row * 3 + column ].setText(new String("Cancel"));
								textView[ row * 3 + column ].setTextSize(20);
							}
							else {
								buttonShape.setColor(Color.WHITE);
								buttonShape.setStroke(3, 0xFF444444);
								buttonShape.setShape(buttonShape.OVAL);
								textView[ row * 3 + column ].setLayoutParams(params);
								textView[ row * 3 + column ].setText(new String(new byte[] {PINPadBody[ row * 3 + column ]}));
								textView[ row * 3 + column ].setTextSize(35);
								textView[ row * 3 + column ].setBackground(buttonShape);
							}
							textView[ row * 3 + column ].setGravity(Gravity.CENTER);
							textView[ row * 3 + column ].setTextColor(Color.DKGRAY);
							// Every grid key ends up 140x140 whatever its label, overriding the
							// 130x130 set at creation.
							textView[ row * 3 + column ].setHeight(140);
							textView[ row * 3 + column ].setWidth(140);
							textView[ row * 3 + column ].setAnimation(anim);
							tableRow.addView(textView[ row * 3 + column ]);
						}
						tableLayout.addView(tableRow);
					}
					
					// Slot 12 sits outside the table, at the bottom right of the overlay, and
					// carries the command key that is not in the grid.
					RelativeLayout.LayoutParams p  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					p.setMargins(0, 0, 0, 0);
					textView[12].setLayoutParams(p);
					
					if (VPPMode != d_PINPAD_STYLE_KMS_1) 
						textView[12].setText(new String("Clear"));
					else
						textView[12].setText(new String("Cancel"));
						
					textView[12].setTextSize(20);
					textView[12].setGravity(Gravity.CENTER);
					textView[12].setTextColor(Color.GRAY);
					textView[12].setHeight(70);
					textView[12].setWidth(140);
					AlphaAnimation labelAnim = new AlphaAnimation(0.0f, 1.0f); 
					// Fades in over 3600 ms, after all twelve grid keys.
					labelAnim.setDuration(12 * 300);
					textView[12].startAnimation(labelAnim);
					
					// Attaching the views triggers the layout passes that the listener measures.
					relativeLayout.addView(tableLayout);
					relativeLayout.addView(textView[12]);
					
				}
	
			});
		}

		/**
		 * Ready only when each of the 16 rows has a non-zero rectangle and a key code other than
		 * "_". Rows 13-15 are preset, so in practice this waits on slots 0-12.
		 */
		private boolean isPINPadLocationAllOK() {
			synchronized(PINPadLocation) {
				for (int i=0; i<16; i++) {
					if (PINPadLocation[i][0]==0 && PINPadLocation[i][1]==0 && PINPadLocation[i][2]==0 && PINPadLocation[i][3]==0)
						return false; // location is not ready
					if ( PINPadLocation[i][4] == '_' )
						return false; // location is not ready
				}
				return true; // location is all ready
			}
		}


		/**
		 * True as soon as any cell of this table is non-zero.
		 */
		private boolean isPINPadLocationChanged() {
			synchronized(PINPadLocation) {
				for (int[] row : PINPadLocation) {
					for (int value : row) {
						if (value != 0)
							return true;
					}
				}
				return false;
			}
		}
		/**
		 * Runs nine rounds of two random swaps. Every index stays within 0-9: the first swap's
		 * second index is reduced modulo 10, and the second swap's index is drawn below 10 -
		 * range_first.
		 */
		private void shuffle(){
			Random rand = new Random();
			
			for (int i=0; i<9; i++) {
				int first 	= rand.nextInt(10);
				int second 	= rand.nextInt(i + first + 1) % 10;
				
				byte tmp = PINPadBody[first];
				PINPadBody[first] = PINPadBody[second];
				PINPadBody[second] = tmp;
				
				int range_first 	= rand.nextInt(10);
				int range_second 	= rand.nextInt(10 - range_first);
				
				tmp = PINPadBody[range_first];
				PINPadBody[range_first] = PINPadBody[range_second];
				PINPadBody[range_second] = tmp;
			}
		}
	    /**
	     * Polls the readiness check every 200 ms for up to 120 s (600 polls), then returns this
	     * table, or null on timeout. The table is filled by a UI-thread callback, so this must run
	     * off the UI thread; otherwise the callback cannot run while this loop sleeps.
	     */
	    public int[][] getPINPadLocation() {
	        long timeout = 0;
	    	do {
	    		Log.d(TAG, "VPINPAD, getPINPadLocation Check ...");
	    		if(isPINPadLocationAllOK()) {
	    			Log.d(TAG, "VPINPAD, getPINPadLocation OK");
	    			return PINPadLocation;
				}
	    		try {
	    			Thread.sleep(200);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		timeout += 200;
	    	} while(timeout < 120 * 1000); // 2 min
	    	Log.d(TAG, "VPINPAD, getPINPadLocation NOK, exceeds 120sec");
	    	return null;
	    }
	    /**
	     * Packs this table into b in the same record format as the image style, without any screen
	     * or kernel adjustment. The result is 147 bytes, so b must hold at least that many.
	     * getPINPadLocation should have succeeded first, or unplaced rows are packed as they are.
	     */
	    public void getPINPadLocationV2(byte[] b) {
	    	Log.d(TAG, "getPINPadLocation IN(KMS_style)");
	        int k;

	        // 16 pinpad (16*5)
	        byte[] baVirtualPinPadPara = new byte[1024];

	    	// Records start after the 3-byte header, which is written at the end.
	    	k = 3;
	    	int j = 0;
	        for (int i=0; i<16 ; i++) {
	    		Log.d("vPinPadPara"+i, "");
	            // Each value splits into a high byte v / 256 and a low byte v % 256, both cast to
	            // byte. For example, x = 545 gives 0x02 then 0x21.
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+0] / 256);
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+0] % 256);
	    		Log.d(String.format("vPinPadLoc_X : %02X", PINPadLocation[i][j+0]), "");
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+1] / 256);
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+1] % 256);
	    		Log.d(String.format("vPinPadLoc_Y : %02X", PINPadLocation[i][j+1]), "");
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+2] / 256);
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+2] % 256);
	    		Log.d(String.format("vPinPadLoc_X+W : %02X", PINPadLocation[i][j+2]), "");
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+3] / 256);
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+3] % 256);
	    		Log.d(String.format("vPinPadLoc_Y+H : %02X", PINPadLocation[i][j+3]), "");
	            baVirtualPinPadPara[k++] = (byte) (PINPadLocation[i][j+4]);
	    		Log.d(String.format("vPinPadLoc_V : %02X", PINPadLocation[i][j+4]), "");
	        }
	        // The header fills the three bytes skipped before the records.
	        baVirtualPinPadPara[0] = 0x10;
	        baVirtualPinPadPara[1] = 0x00;
	        baVirtualPinPadPara[2] = (byte) 0x90;
	    	Log.d(TAG, "k : " + String.valueOf(k));
	    	// Copies only the k filled bytes; with 16 records k ends at 3 + 16 * 9 = 147.
	    	System.arraycopy(baVirtualPinPadPara, 0, b, 0, k);
	    	Log.d(TAG, "getPINPadLocation OUT(KMS_style)");
	    }
	}
	
	/**
	 * Image-style key code per row of PINPadLocation, in the row order 1-9, 0, Enter, Clear,
	 * Cancel, F1-F3; shuffle permutes only the first ten.
	 */
	private byte[] PINPadBody;
	/**
	 * Bitmap file per row, kept parallel to PINPadBody so that a shuffled digit keeps its own
	 * image.
	 */
	private File[] PINPadFilePath;
	private boolean randomflag = false;
	/**
	 * One view per row. getPINPadLocation16x5 reads their on-screen positions, so it relies on the
	 * image style having built them.
	 */
	private ImageView[] imageView;
	/**
	 * Text-style pad created by showPINPAD for KMS_1 and KMS_2.
	 */
	private VirtualPINPad_KMS_Stytle vPinPad;
	
	/**
     * Position, size and image file of one virtual key.
     */
	public class VKBD {
		/**
		 * Top-left corner and size in pixels; setPINPadLocation turns them into edge rectangles.
		 */
		public int x, y, width, height;
		public File filepath;
	};
	/**
	 * Function key with a code. The default 'S', or 0xFF, disables it: showPINPAD skips its image,
	 * and the size and offset scans skip its row.
	 */
	public class VKBD_EX {
		public int x, y, width, height;
		public File filepath;
	    public byte value = (byte) 'S';
	};
	/**
	 * Public so callers can set each key's position, size and image file directly before
	 * showPINPAD.
	 */
	public VKBD VKBD_0 = new VKBD();
	public VKBD VKBD_1 = new VKBD();
	public VKBD VKBD_2 = new VKBD();
	public VKBD VKBD_3 = new VKBD();
	public VKBD VKBD_4 = new VKBD();
	public VKBD VKBD_5 = new VKBD();
	public VKBD VKBD_6 = new VKBD();
	public VKBD VKBD_7 = new VKBD();
	public VKBD VKBD_8 = new VKBD();
	public VKBD VKBD_9 = new VKBD();
	public VKBD VKBD_ENTER = new VKBD();
	public VKBD VKBD_CLEAR = new VKBD();
	public VKBD VKBD_CANCEL = new VKBD();
	/**
	 * F1-F3 fill rows 13-15 of the location table.
	 */
	public VKBD_EX VKBD_EX_FUNCTIONKEY1 = new VKBD_EX();
	public VKBD_EX VKBD_EX_FUNCTIONKEY2 = new VKBD_EX();
	public VKBD_EX VKBD_EX_FUNCTIONKEY3 = new VKBD_EX();

    /**
     * A function key with this code is treated as disabled, the same as 'S'.
     */
    private static final int VKBD_INVALID_btn = 0xFF;
    private static final byte VKBD_0_btn = '0';
    private static final byte VKBD_1_btn = '1';
    private static final byte VKBD_2_btn = '2';
    private static final byte VKBD_3_btn = '3';
    private static final byte VKBD_4_btn = '4';
    private static final byte VKBD_5_btn = '5';
    private static final byte VKBD_6_btn = '6';
    private static final byte VKBD_7_btn = '7';
    private static final byte VKBD_8_btn = '8';
    private static final byte VKBD_9_btn = '9';
    /**
     * These codes also select keys in switchVKBD, and SetVKBD_Order accepts them for the three
     * command keys.
     */
    private static final byte VKBD_CANCEL_btn = 'C';
    private static final byte VKBD_CLEAR_btn  = 'R';
    private static final byte VKBD_ENTER_btn  = 'A';

	/**
	 *	Constructor
	 *	This constructor initializes the 13 <code> VKBD </code> keys and the 3 function keys
	 *	with default positions and image files from /sdcard:
	 *	0.bmp ~ 9.bmp; enter.bmp; backspace.bmp; cancel.bmp; f1.bmp ~ f3.bmp
	 */
	public CtEMVCusPINPadbyImg() {
		movingflag = false;
		randomflag = false;

		// Default portrait layout: keys 0-8 in three rows of 140x140 at x 50, 210, 370 and y 545,
		// 695, 845, with key 9 below key 7 at y 995. Enter, Clear and Cancel form a fourth column
		// at x 530, and the 90-high function keys sit at y 445.
		VKBD_0.x = 50;
		VKBD_0.y = 545;
		VKBD_0.width = 140;
		VKBD_0.height = 140;
		VKBD_0.filepath = new File("/sdcard/0.bmp");

		VKBD_1.x = 210;
		VKBD_1.y = 545;
		VKBD_1.width = 140;
		VKBD_1.height = 140;
		VKBD_1.filepath = new File("/sdcard/1.bmp");

		VKBD_2.x = 370;
		VKBD_2.y = 545;
		VKBD_2.width = 140;
		VKBD_2.height = 140;
		VKBD_2.filepath = new File("/sdcard/2.bmp");

		VKBD_3.x = 50;
		VKBD_3.y = 695;
		VKBD_3.width = 140;
		VKBD_3.height = 140;
		VKBD_3.filepath = new File("/sdcard/3.bmp");

		VKBD_4.x = 210;
		VKBD_4.y = 695;
		VKBD_4.width = 140;
		VKBD_4.height = 140;
		VKBD_4.filepath = new File("/sdcard/4.bmp");

		VKBD_5.x = 370;
		VKBD_5.y = 695;
		VKBD_5.width = 140;
		VKBD_5.height = 140;
		VKBD_5.filepath = new File("/sdcard/5.bmp");

		VKBD_6.x = 50;
		VKBD_6.y = 845;
		VKBD_6.width = 140;
		VKBD_6.height = 140;
		VKBD_6.filepath = new File("/sdcard/6.bmp");

		VKBD_7.x = 210;
		VKBD_7.y = 845;
		VKBD_7.width = 140;
		VKBD_7.height = 140;
		VKBD_7.filepath = new File("/sdcard/7.bmp");

		VKBD_8.x = 370;
		VKBD_8.y = 845;
		VKBD_8.width = 140;
		VKBD_8.height = 140;
		VKBD_8.filepath = new File("/sdcard/8.bmp");

		VKBD_9.x = 210;
		VKBD_9.y = 995;
		VKBD_9.width = 140;
		VKBD_9.height = 140;
		VKBD_9.filepath = new File("/sdcard/9.bmp");

		VKBD_CLEAR.x = 530;
		VKBD_CLEAR.y = 695;
		VKBD_CLEAR.width = 140;
		VKBD_CLEAR.height = 140;
		VKBD_CLEAR.filepath = new File("/sdcard/backspace.bmp");

		VKBD_CANCEL.x = 530;
		VKBD_CANCEL.y = 845;
		VKBD_CANCEL.width = 140;
		VKBD_CANCEL.height = 140;
		VKBD_CANCEL.filepath = new File("/sdcard/cancel.bmp");

		VKBD_ENTER.x = 530;
		VKBD_ENTER.y = 545;
		VKBD_ENTER.width = 140;
		VKBD_ENTER.height = 140;
		VKBD_ENTER.filepath = new File("/sdcard/enter.bmp");

		VKBD_EX_FUNCTIONKEY1.x = 50;
		VKBD_EX_FUNCTIONKEY1.y = 445;
		VKBD_EX_FUNCTIONKEY1.width = 140;
		VKBD_EX_FUNCTIONKEY1.height = 90;
		VKBD_EX_FUNCTIONKEY1.filepath = new File("/sdcard/f1.bmp");
		VKBD_EX_FUNCTIONKEY1.value = (byte) 'X';

		VKBD_EX_FUNCTIONKEY2.x = 210;
		VKBD_EX_FUNCTIONKEY2.y = 445;
		VKBD_EX_FUNCTIONKEY2.width = 140;
		VKBD_EX_FUNCTIONKEY2.height = 90;
		VKBD_EX_FUNCTIONKEY2.filepath = new File("/sdcard/f2.bmp");
		VKBD_EX_FUNCTIONKEY2.value = (byte) 'Y';

		VKBD_EX_FUNCTIONKEY3.x = 370;
		VKBD_EX_FUNCTIONKEY3.y = 445;
		VKBD_EX_FUNCTIONKEY3.width = 140;
		VKBD_EX_FUNCTIONKEY3.height = 90;
		VKBD_EX_FUNCTIONKEY3.filepath = new File("/sdcard/f3.bmp");
		VKBD_EX_FUNCTIONKEY3.value = (byte) 'I';
		// Only stores the flags. They take effect when Set_hideSystembar(true) lets SetSystemUI
		// apply them.
		Set_SystemUiVisibility ( View.SYSTEM_UI_FLAG_LAYOUT_STABLE	| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  /* hide status bar and navigation bar */
	}

	/**
	 * Box the image pad may move within, and the step size per axis. MovingRange_paramscheck and
	 * showPINPAD_internal read it.
	 */
	public class MovingRange 
	{
		  public int Xtop; 
		  public int Ytop;
		  public int Xbottom; 
		  public int Ybottom;
		  public int Xoffset; 
		  public int Yoffset;
	};
	
	private MovingRange movingRange = new MovingRange();

	/**
	 *	Enable/Disable moving mode
	 *	it is used to move digital keys during each use
	 *
	 * @param enable move digital keys in each use or not
	 * @param Xtop boundary of X when moving in each use
	 * @param Ytop boundary of Y when moving in each use
	 * @param Xbottom boundary of X when moving in each use
	 * @param Ybottom boundary of Y when moving in each use
	 * @param Xoffset the value that each step of X would increase
	 * @param Yoffset the value that each step of Y would increase
	 *  
	 */
	public void setMovingRange(boolean enable, int Xtop, int Ytop, int Xbottom, int Ybottom, int Xoffset, int Yoffset ) {
		
		// Stored unchecked; the values are validated only when showPINPAD runs with moving
		// enabled.
		movingRange.Xtop = Xtop;
		movingRange.Ytop = Ytop;
		movingRange.Xbottom = Xbottom;
		movingRange.Ybottom = Ybottom;
		movingRange.Xoffset = Xoffset;
		movingRange.Yoffset = Yoffset;

		movingflag = enable;
	}

	/**
	 *	Enable/Disable random digital keys mode
	 *	
	 * @param enable random digital keys in each use or not
	 */
	public void BtnRandom(boolean enable) {
		// Applied at showPINPAD: the image style shuffles digit rows, and the text styles receive
		// it as RandomMode.
		randomflag = enable;
	}

	/**
	 * Maps 0-9 to the digit keys, 10-12 to Clear, Enter and Cancel, and the codes 'R', 'A', 'C' to
	 * the same three keys. Any other value returns null, so callers must pass one of these.
	 */
	private VKBD switchVKBD(int n) {
		switch (n) {
		case 0: return VKBD_0;
		case 1: return VKBD_1;
		case 2: return VKBD_2;
		case 3: return VKBD_3;
		case 4: return VKBD_4;
		case 5: return VKBD_5;
		case 6: return VKBD_6;
		case 7: return VKBD_7;
		case 8: return VKBD_8;
		case 9: return VKBD_9;
		case 10: return VKBD_CLEAR;
		case 11: return VKBD_ENTER;
		case 12: return VKBD_CANCEL;
		case VKBD_CLEAR_btn: return VKBD_CLEAR;
		case VKBD_ENTER_btn: return VKBD_ENTER;
		case VKBD_CANCEL_btn: return VKBD_CANCEL;
		default: return null; 
		}
	}

	/**
	 * @param width
	 *        The width of the digital keys.<br>
	 * @param height
	 *        The height of the digital keys.<br>
	 */
	public void SetAllVKBD_WidthHeight(int width, int height) {
		
		// A single negative value rejects the whole call; 0 is allowed.
		if( width < 0 || height < 0 ){
			return;
		}
		
		
		VKBD_0.width = width;
		VKBD_0.height = height;

		VKBD_1.width = width;
		VKBD_1.height = height;

		VKBD_2.width = width;
		VKBD_2.height = height;

		VKBD_3.width = width;
		VKBD_3.height = height;

		VKBD_4.width = width;
		VKBD_4.height = height;

		VKBD_5.width = width;
		VKBD_5.height = height;

		VKBD_6.width = width;
		VKBD_6.height = height;

		VKBD_7.width = width;
		VKBD_7.height = height;

		VKBD_8.width = width;
		VKBD_8.height = height;

		VKBD_9.width = width;
		VKBD_9.height = height;

		VKBD_CLEAR.width = width;
		VKBD_CLEAR.height = height;

		VKBD_CANCEL.width = width;
		VKBD_CANCEL.height = height;

		VKBD_ENTER.width = width;
		VKBD_ENTER.height = height;
	}

	/**
	 * @param width
	 *        The width of the easy keys.<br>
	 * @param height
	 *        The height of the easy keys.<br>
	 */
	public void SetAllVKBD_EX_WidthHeight(int width, int height) {
		
		if( width < 0 || height < 0 ){
			return;
		}

		VKBD_EX_FUNCTIONKEY1.width = width;
		VKBD_EX_FUNCTIONKEY1.height = height;

		VKBD_EX_FUNCTIONKEY2.width = width;
		VKBD_EX_FUNCTIONKEY2.height = height;

		VKBD_EX_FUNCTIONKEY3.width = width;
		VKBD_EX_FUNCTIONKEY3.height = height;
	}

	/**
	 * @param x
	 *        The increased x-coordinate of the digital keys and easy keys.<br>
	 * @param y
	 *        The increased y-coordinate of the digital keys and easy keys.<br>
	 */
	public void SetAllVKBD_and_EX_Offset(int x, int y) {
		// Adds to the current positions, so repeated calls accumulate. setPINPadLocation uses this
		// to shift the keys temporarily and then shift them back.
		VKBD_0.x += x;
		VKBD_0.y += y;

		VKBD_1.x += x;
		VKBD_1.y += y;

		VKBD_2.x += x;
		VKBD_2.y += y;

		VKBD_3.x += x;
		VKBD_3.y += y;

		VKBD_4.x += x;
		VKBD_4.y += y;

		VKBD_5.x += x;
		VKBD_5.y += y;

		VKBD_6.x += x;
		VKBD_6.y += y;

		VKBD_7.x += x;
		VKBD_7.y += y;

		VKBD_8.x += x;
		VKBD_8.y += y;

		VKBD_9.x += x;
		VKBD_9.y += y;

		VKBD_CLEAR.x += x;
		VKBD_CLEAR.y += y;

		VKBD_CANCEL.x += x;
		VKBD_CANCEL.y += y;

		VKBD_ENTER.x += x;
		VKBD_ENTER.y += y;

		VKBD_EX_FUNCTIONKEY1.x += x;
		VKBD_EX_FUNCTIONKEY1.y += y;

		VKBD_EX_FUNCTIONKEY2.x += x;
		VKBD_EX_FUNCTIONKEY2.y += y;

		VKBD_EX_FUNCTIONKEY3.x += x;
		VKBD_EX_FUNCTIONKEY3.y += y;
	}

	/**
     * Initialize the width height of vkbds (0-9, enter, clear, cancel) by the input parameters.
	 *
	 * @param vkbdWidth
	 *        The width of each virtual keys.<br>
	 * @param vkbdHeight
	 *        The height of each virtual keys.<br>
	 * @param vkbdPadding
	 *        The padding width of each virtual keys.<br>
	 * @param vkbdOriginalX
	 *        The reference x-coordinate the key block is placed around.<br>
	 * @param vkbdOriginalY
	 *        The reference y-coordinate the key block is placed around.<br>
	 */
	public void InitAllVKBD_WidthHeight_and_Padding(int vkbdWidth, int vkbdHeight, int vkbdPadding, int vkbdOriginalX, int vkbdOriginalY) {
		int current_x = 0;
		int current_y = 0;
		
		if( vkbdWidth < 0 || vkbdHeight < 0 || vkbdPadding < 0 ){
			return;
		}

        SetAllVKBD_WidthHeight(vkbdWidth, vkbdHeight);

		// Starts the block so that four columns and three gaps, 4w + 3p wide, are centred on
		// vkbdOriginalX, and the first three rows, 3h + 2p high, on vkbdOriginalY. Example: w = h
		// = 140, p = 20 and origin (360, 840) give current_x = 50 and current_y = 610.
		current_x = vkbdOriginalX - ( vkbdPadding / 2 + vkbdPadding + ( vkbdWidth * 2 ) );
		current_y = vkbdOriginalY - ( vkbdHeight / 2 + vkbdHeight + ( vkbdPadding ) );
        
		int index = 0;
		// Fills three rows of three, VKBD_0-2, 3-5, then 6-8, each row one height plus padding
		// lower. In the example the rows sit at y 610, 770 and 930.
		for (int i = 0; i < 9; i = i + 3) {
			switchVKBD(index).y = current_y;
            switchVKBD(index++).x = current_x;
			switchVKBD(index).y = current_y;
			switchVKBD(index++).x = current_x + vkbdWidth + vkbdPadding;
			switchVKBD(index).y = current_y;
			switchVKBD(index++).x = current_x + vkbdWidth + vkbdPadding + vkbdWidth + vkbdPadding;
			current_y += vkbdHeight + vkbdPadding;
		}

        // After the loop the index is 9 and current_y points at the fourth row. VKBD_9 therefore
        // goes below the middle key of the last row (VKBD_7), at y 1090 in the example.
        switchVKBD(index).x = switchVKBD(index - 2).x;
		switchVKBD(index).y = current_y;

        // The command keys take the fourth column: Clear beside row one, Enter beside row two,
        // Cancel beside row three, at x 530 in the example.
        switchVKBD(VKBD_CLEAR_btn).x = switchVKBD(2).x + vkbdWidth + vkbdPadding;
		switchVKBD(VKBD_CLEAR_btn).y = switchVKBD(2).y;
        switchVKBD(VKBD_ENTER_btn).x = switchVKBD(5).x + vkbdWidth + vkbdPadding;
		switchVKBD(VKBD_ENTER_btn).y = switchVKBD(5).y;
        switchVKBD(VKBD_CANCEL_btn).x = switchVKBD(8).x + vkbdWidth + vkbdPadding;
		switchVKBD(VKBD_CANCEL_btn).y = switchVKBD(8).y;
		
		/* Initialize the easy keys position and size. */
		VKBD_EX_FUNCTIONKEY1.width = vkbdWidth;
		// Function keys are 8/14 of a key's height, multiplied before dividing, so h = 140 gives
		// 80. They sit one padding above the first row, over its three columns: y = 610 - 20 - 80
		// = 510 in the example.
		VKBD_EX_FUNCTIONKEY1.height = vkbdHeight * 8/14;
		VKBD_EX_FUNCTIONKEY1.x = switchVKBD(0).x;
		VKBD_EX_FUNCTIONKEY1.y = switchVKBD(0).y - vkbdPadding - VKBD_EX_FUNCTIONKEY1.height;

		VKBD_EX_FUNCTIONKEY2.width = vkbdWidth;
		VKBD_EX_FUNCTIONKEY2.height = vkbdHeight * 8/14;
		VKBD_EX_FUNCTIONKEY2.x = switchVKBD(1).x;
		VKBD_EX_FUNCTIONKEY2.y = switchVKBD(1).y - vkbdPadding - VKBD_EX_FUNCTIONKEY2.height;

		VKBD_EX_FUNCTIONKEY3.width = vkbdWidth;
		VKBD_EX_FUNCTIONKEY3.height = vkbdHeight * 8/14;
		VKBD_EX_FUNCTIONKEY3.x = switchVKBD(2).x;
		VKBD_EX_FUNCTIONKEY3.y = switchVKBD(2).y - vkbdPadding - VKBD_EX_FUNCTIONKEY3.height;
	}

	/**
	 * Modify VKBD positional order.
	 *
	 * @param order
	 *        VKBD positional order.<br>
	 */
	public void SetVKBD_Order(int order[]) {
		// Needs exactly 13 entries, one per slot; any other length is ignored without notice.
		if(order.length !=13)
	        return;


	        //check order[]
	        for (int i = 0; i < 13; i++)
	        {
	            // Each entry must be a digit 0-9 or the code 'R', 'A' or 'C'. The indices 10-12
	            // are not accepted here, because command keys are named by their codes, and
	            // duplicates are not checked.
	            if((order[i] < 0 || order[i] > 9) && (order[i] != VKBD_CLEAR_btn) && (order[i] != VKBD_ENTER_btn) && (order[i] != VKBD_CANCEL_btn))
	            {
	                return;
	            }
	        }

	        // Snapshot of the current slot positions, where slot i is switchVKBD(i): digits 0-9,
	        // then Clear, Enter, Cancel. Taking it first means the moves below never read a
	        // position that was already overwritten.
	        int x[] = new int[13];
	        int y[] = new int[13];
	        for (int i = 0; i < 13; i++)
	        {
	            x[i] = switchVKBD(i).x;
	            y[i] = switchVKBD(i).y;
	        }
	        // Key order[i] takes slot i's old position. For example, an order starting {1, 0, ...}
	        // swaps VKBD_0 and VKBD_1. A key listed twice ends at its later slot, and a key left
	        // out keeps its old place.
	        for (int i = 0; i < 13; i++)
	        {
	            switchVKBD(order[i]).x = x[i];
	            switchVKBD(order[i]).y = y[i];
	        }
	}

	/**
	 * Set Screen background color
	 *
	 * @param s
	 *        Customized background color <br>
	 */
	public void SetScreenBackground(String s){
		// Parsed with Color.parseColor on the UI thread when the pad is drawn, so a string it
		// cannot parse fails there, not here.
		SetScreenBackground = s;
	}
	/**
	 * Set PIN title text view background color
	 *
	 * @param s
	 *        Customized background color <br>
	 */
	public void SetTextViewBackground(String s){
		SetTextViewBackground = s;
	}
	/**
	 * Set PIN digits background color
	 *
	 * @param s
	 *        Customized background color <br>
	 */
	public void SetPINDigitsBackground(String s){
		SetPINDigitsBackground = s;
	}
	/**
	 * Customized default PinDigit Color and Size
	 *
	 * @param PDColor
	 *        Customized PinDigit color <br>
	 * @param PDSize
	 *        Customized PinDigit size <br>
	 */
	public void SetPinDigit_Color_Size(String PDColor , int PDSize){
		// The colour is stored even when a negative size makes the call return early.
		this.PinDigitColor = PDColor;
		if( PDSize < 0 ){
			return;
		}
		PinDigitSize = PDSize;
	}
	/**
	 * Customized default PinDigitText Color and Size
	 *
	 * @param PDTColor
	 *        Customized PinDigitText color <br>
	 * @param PDTSize
	 *        Customized PinDigitText size <br>
	 */
	public void SetPinDigitText_Color_Size(String PDTColor , int PDTSize){
		PinDigitTextColor = PDTColor;
		if( PDTSize < 0 ){
			return;
		}
		PinDigitTextSize = PDTSize;
	}
	/**
	 * @param w
	 *        Customized PinDigitTextView width
	 * @param h
	 *        Customized PinDigitTextView height
	 */
	public void SetPinDigitTextView_width_height(int w,int h){
		
		// Each value is checked on its own, and a negative one leaves that setting unchanged. The
		// stored numbers are treated as dp and multiplied by screen density when drawn.
		if( w >= 0 ){
			PinDigitTextView_width = w;
		}
		if( h >= 0 ){
			PinDigitTextView_height = h;
		}
		
	}
	/**
	 * @param left
	 *        Customized PinDigitTextView left margin
	 * @param top
	 *        Customized PinDigitTextView top margin
	 */
	public void SetPinDigitTextView_leftMargin_topMargin(int left,int top){
		
		// Margins are applied as raw pixels, unlike width and height, which are scaled by density.
		if( left >= 0 ){
			PinDigitTextView_leftMargin = left;
		}
		if( top >= 0 ){
			PinDigitTextView_topMargin = top;
		}
		
	}
	/**
	 * @param width
	 *        Customized PINDIGITS width
	 * @param height
	 *        Customized PINDIGITS height
	 */
	public void SetPinDigit_width_height(int width,int height){
		
		if( width >= 0 ){
			// Treated as dp and scaled by density when the digit line is built.
			PinDigit_width = width;
		}
		if( height >= 0 ){
			PinDigit_height = height;
		}
	}
	/**
	 * @param left
	 *        Customized PINDIGITS left margin
	 * @param top
	 *        Customized PINDIGITS top margin
	 */
	public void SetPinDigit_leftMargin_topMargin(int left,int top){
		
		// Only non-negative margins are accepted. The default -10, which selects automatic
		// placement, comes only from the field initialiser.
		if( left >= 0 ){
			PinDigit_leftMargin = left;
		}
		if( top >= 0 ){
			PinDigit_topMargin = top;
		}
	}

	/******************************************************************************************************
	 * Set specific SystemUiVisibility to hide Navigation bar etc.							              *
	 * 																							          *
	 * @param SystemUiVisibility																          *
	 *        SystemUiVisibility of Navigation bar etc.												      *
	 * 																								      *
	 ******************************************************************************************************/
	private int SetSystemUiVisibility = 0;
	/**
	 * Stores the flags showPINPAD will apply to the decor view; the constructor preloads the
	 * fullscreen and hide-navigation set.
	 */
	public void Set_SystemUiVisibility(int SystemUiVisibility){
		SetSystemUiVisibility = SystemUiVisibility;
	}
	/**
	 * Decor view flags saved by showPINPAD before it changes them, so removeAllView can put them
	 * back.
	 */
	private int SystemUiVisibility = 0;
	/**
	 * Gate for SetSystemUI: while false, neither showPINPAD nor removeAllView changes the decor
	 * view flags.
	 */
	private boolean systembarflag = false;
	/******************************************************************************************************
	 * Enable applying the SystemUiVisibility to hide Navigation bar etc.					              *
	 * 																							          *
	 * @param b																          *
	 *         True : systembar will hide                                                             *
	 *         False : systembar won't not hide                                                      *
	 * 																								      *
	 ******************************************************************************************************/
	public void Set_hideSystembar(boolean b){
		systembarflag = b;
	}
	/**
	 * Added to every key's top and bottom edge in getPINPadLocation16x5, after the on-screen
	 * positions have been read.
	 */
	private int kernelYoffset = 0;
	/*******************************************************************************************************
	 * Set specific Yoffset to kernel.                                                                     *
	 *                                                                                                     *
	 * @param Yoffset                                                                                      *
	 *        Yoffset of kernel.                                                                           *
	 *                                                                                                     *
	 ******************************************************************************************************/
	public void Set_Yoffset_to_kernel(int Yoffset){
		kernelYoffset = Yoffset;
	}
	/**
	 * Window flags saved by showPINPAD when Set_transparentSystembar(true) is set, and reapplied
	 * by removeAllView.
	 */
	private int WindowManagerflags = 0;
	private boolean WindowManager_flag = false;
	/******************************************************************************************************
	 * Change the window layout flags while the PIN pad is shown.			              *
	 * 																							          *
	 * @param b																          *
   *         True : window flags are changed and restored when the views are removed              *
   *         False : window flags are left unchanged                                             *
	 * 																								      *
	 ******************************************************************************************************/
	public void Set_transparentSystembar(boolean b){
		WindowManager_flag = b;
	}

	/**
	 * Maps portrait key rectangles to the current display rotation. portrait[][] needs 16 rows of
	 * at least 5 values, because column 4 (the key byte) is copied unchanged.
	 */
	protected int[][] getPINPadRotationLocation( int portrait[][]) {
		
		// Column 4, the key code, is copied unchanged; only the four edges are transformed.
		int rotated[][] = new int[16][5];

		for (int i = 0; i < rotated.length; i++) {
			rotated[i][4] = portrait[i][4];
		}
		
		// The display is queried only while a field is still -1. Afterwards the cached values are
		// reused, even if the screen has rotated since.
		if(displayRotation == -1 || resolutionHeight == -1 || resolutionWidth == -1){
			Display mDisplay=null;
			try{
				// A null activity or service failure is caught and logged, leaving mDisplay null
				// so the next block drops into its fallback.
				mDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			} catch (Exception e) {
				Log.e(TAG, "VirtualPINPad.activity: "+ e.toString());
			}
			
			try {
				DisplayMetrics display = new DisplayMetrics();
				mDisplay.getRealMetrics(display);
				resolutionHeight = display.heightPixels;
				resolutionWidth  = display.widthPixels;
				displayRotation  = mDisplay.getRotation();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				// Falls back to the last values any instance read. If there are none, all three
				// stay -1 and the switch takes its default branch.
				if( pre_displayRotation != -1 ){
					Log.e(TAG, "use pre-parameter");
					displayRotation = pre_displayRotation;
					resolutionHeight = pre_resolutionHeight;
					resolutionWidth = pre_resolutionWidth;
				}
			}
		}
		// Stores a complete reading in the static fallback for later instances.
		if(displayRotation != -1 && resolutionHeight != -1 && resolutionWidth != -1){
			pre_displayRotation = displayRotation;
			pre_resolutionHeight = resolutionHeight;
			pre_resolutionWidth = resolutionWidth;
		}

		Log.d(TAG, "displayRotation : "+ displayRotation);
		Log.d(TAG, "resolutionHeight : "+ resolutionHeight);
		Log.d(TAG, "resolutionWidth : "+ resolutionWidth);
		
		// Unknown rotations, including -1, keep the portrait rectangles.
		switch (displayRotation) {
		case Surface.ROTATION_0:		// portrait
		default:
			Log.d(TAG, "ROTATION_0");
			
			for (int i = 0; i < rotated.length; i++) {
				int x1 = portrait[i][0];
				int y1 = portrait[i][1];
				rotated[i][0] = x1;
				rotated[i][1] = y1;
				rotated[i][2] = x1 + portrait[i][2] - portrait[i][0];
				rotated[i][3] = y1 + portrait[i][3] - portrait[i][1];
			}
			break;
			
		case Surface.ROTATION_90:		// landscape
			Log.d(TAG, "ROTATION_90");
			
			for (int i = 0; i < rotated.length; i++) {
				int x1 = portrait[i][0];
				int y1 = portrait[i][1];
				// Quarter turn using resolutionHeight: the portrait bottom edge becomes the new
				// left edge. For example, (50, 545, 190, 685) with resolutionHeight 1280 becomes
				// (595, 50, 735, 190).
				rotated[i][0] = resolutionHeight - y1 - (portrait[i][3] - portrait[i][1]);
				rotated[i][1] = x1;
				rotated[i][2] = resolutionHeight - y1 - 0;
				rotated[i][3] = x1 + portrait[i][2] - portrait[i][0];
			}
			break;
			
		case Surface.ROTATION_180:		// portrait-reverse
			Log.d(TAG, "ROTATION_180");
			
			for (int i = 0; i < rotated.length; i++) {
				int x1 = portrait[i][0];
				int y1 = portrait[i][1];
				// Half turn mirrors both axes, so (50, 545, 190, 685) on a 720x1280 screen becomes
				// (530, 595, 670, 735).
				rotated[i][0] = resolutionWidth  - x1 - (portrait[i][2] - portrait[i][0]);
				rotated[i][1] = resolutionHeight - y1 - (portrait[i][3] - portrait[i][1]);
				rotated[i][2] = resolutionWidth  - x1 - 0;
				rotated[i][3] = resolutionHeight - y1 - 0;
			}
			break;
		case Surface.ROTATION_270:		// landscape-reverse
			Log.d(TAG, "ROTATION_270");
			
			for (int i = 0; i < rotated.length; i++) {
				int x1 = portrait[i][0];
				int y1 = portrait[i][1];
				// The opposite quarter turn: y becomes x, and x is mirrored using resolutionWidth.
				// (50, 545, 190, 685) with width 720 becomes (545, 530, 685, 670).
				rotated[i][0] = y1;
				rotated[i][1] = resolutionWidth  - x1 - (portrait[i][2] - portrait[i][0]);
				rotated[i][2] = y1 + portrait[i][3] - portrait[i][1];
				rotated[i][3] = resolutionWidth  - x1 - 0;
			}
			break;
		}
		return rotated;
	}
	/**
	 *	Show the virtual PIN PAD on a new Relative Layout
	 *	added to the content view of the given activity.
	 *	
	 * @param activity
	 * @return 0, or 1 if the moving range is invalid
	 */
	private int showPINPAD_internal(Activity activity) {

		// 'P' records that the pad came first, which makes a later showPINDigits wait for drawing
		// to finish. If showPINDigits already set 'D', it stays.
		if( dofirst == '0' ){
			dofirst = 'P';
		}
		
		Log.d(TAG, "showPINPAD: " + dofirst);
		
		// An unknown style falls back to the image style instead of failing.
		if( pinPadStyle != d_PINPAD_STYLE_IMG &&
			pinPadStyle != d_PINPAD_STYLE_KMS_1 &&
			pinPadStyle != d_PINPAD_STYLE_KMS_2 ) {
			Log.d(TAG, "Style ! : " + pinPadStyle);
			pinPadStyle = d_PINPAD_STYLE_IMG;
		}
		
        Context mContext =  activity.getApplicationContext();
        DisplayMetrics display = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(display);
        resolution_height = display.heightPixels;
        resolution_width  = display.widthPixels;
        
		Log.d(TAG, "showPINPAD: resolution h: " + resolution_height + " resolution w: " + resolution_width);
        ViewGroup vg = activity.findViewById(android.R.id.content);
        // A fresh overlay on every call; any previous one stays attached unless removeAllView ran.
        relativeLayout = new RelativeLayout(activity);

		// Stored before setPINPadLocation, which needs it.
		this.activity = activity;

 		if( pinPadStyle == d_PINPAD_STYLE_IMG ){
			
			// Replaced straight away by setPINPadLocation, which rebuilds the static table from
			// the VKBD fields on every call.
			PINPadLocation = new int[16][4];
			setPINPadLocation();
	
			// Must follow setPINPadLocation's row order, as PINPadFilePath does, so that row i,
			// code i and image i all describe the same key.
			PINPadBody = new byte[] {
				VKBD_1_btn, VKBD_2_btn, VKBD_3_btn ,
				VKBD_4_btn, VKBD_5_btn, VKBD_6_btn, 
				VKBD_7_btn, VKBD_8_btn, VKBD_9_btn,
				VKBD_0_btn, VKBD_ENTER_btn, VKBD_CLEAR_btn, VKBD_CANCEL_btn,
				VKBD_EX_FUNCTIONKEY1.value, VKBD_EX_FUNCTIONKEY2.value, VKBD_EX_FUNCTIONKEY3.value		
			};
	
			PINPadFilePath = new File[] {
				VKBD_1.filepath, VKBD_2.filepath, VKBD_3.filepath ,
				VKBD_4.filepath, VKBD_5.filepath, VKBD_6.filepath, 
				VKBD_7.filepath, VKBD_8.filepath, VKBD_9.filepath,
				VKBD_0.filepath, VKBD_ENTER.filepath, VKBD_CLEAR.filepath, VKBD_CANCEL.filepath, 
				VKBD_EX_FUNCTIONKEY1.filepath, VKBD_EX_FUNCTIONKEY2.filepath, VKBD_EX_FUNCTIONKEY3.filepath
			};
			
			imageView = new ImageView[16];
			for( int i = 0; i < imageView.length; i++ ){
				imageView[i] = new ImageView(activity);
			}

			// Shuffles codes and files together over rows 0-9 while the rectangles stay put, so
			// digits trade places on screen.
			if (randomflag) {
				shuffle();
			}
			// Size and top-left are measured after setPINPadLocation and before the shift below,
			// which subtracts that top-left.
			GetPINPadSize();
			GetPINPadNormalizeOffset();
			
			if (movingflag) {
				
				// Reads resolution_width and layoutWidth, set just above, so it must stay after
				// GetPINPadSize.
				int rtn = MovingRange_paramscheck();
				if( rtn != 0 ){
					Log.d(TAG, "Moving para check, rtn = " + String.valueOf(rtn));
					// Nothing is drawn, so showPINDigits must not wait for this pad.
					if( dofirst == 'P' ) dofirst = '0';
					return 1;
				}
				
				int x_cnt = 0, y_cnt = 0;
				int x_interval = 0, y_interval = 0;
				// An offset of 0 keeps that axis fixed. A count of 1 makes randomValue % 1 zero and
				// avoids dividing by zero.
				if( movingRange.Xoffset == 0 ){
					x_cnt = 1;
				} else{
					// Number of positions = free space / step. For example, Xtop 0, Xbottom 720, a
					// 620-wide pad and Xoffset 20 give interval 100 and 5 positions, i.e. shifts
					// of 0-80.
					x_interval = movingRange.Xbottom - movingRange.Xtop - layoutWidth;
					x_cnt = x_interval / movingRange.Xoffset;
				}
				if( movingRange.Yoffset == 0 ){
					y_cnt = 1;
				} else{
					y_interval = movingRange.Ybottom - movingRange.Ytop - layoutHeight;
					y_cnt = y_interval / movingRange.Yoffset;
				}
				
				Random rand = new Random();

				// Get random x, y with fixed pattern
				int randomValue = rand.nextInt(65535);
				
				for (int i = 0; i < PINPadLocation.length; i++) {
					for (int j = 0; j < 4; j = j + 1) {
						if ((j == 2) || (j == 0)) {
							// Moves every edge so the pad's top-left lands at Xtop + Xoffset *
							// (randomValue % x_cnt). With Xoffset 0 the step is 0, but the pad
							// still moves to Xtop.
							PINPadLocation[i][j] = PINPadLocation[i][j] - iXoffset + movingRange.Xoffset * (randomValue % x_cnt ) + movingRange.Xtop;
						} else {
							PINPadLocation[i][j] = PINPadLocation[i][j] - iYoffset + movingRange.Yoffset * (randomValue % y_cnt ) + movingRange.Ytop;
						}
					}
				}

			}
 		}
		// All view work is posted to the UI thread. The caller may be on another thread and learns
		// that drawing finished through imgdrawdoneflag.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View decorView = activity.getWindow().getDecorView();
				// Saved before SetSystemUI changes it, for removeAllView to restore.
				SystemUiVisibility = decorView.getSystemUiVisibility();
				Log.d(TAG, "showPINPAD SystemUiVisibility:"+SystemUiVisibility);
				SetSystemUI(activity,SetSystemUiVisibility);

				if (WindowManager_flag) {
                    WindowManagerflags = activity.getWindow().getAttributes().flags;
                    Log.d(TAG, "store WindowManagerflags: "+ WindowManagerflags);
					// Changes the window layout flags only on request; the original flags were
					// saved on the line above.
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
              	}

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	            relativeLayout.setLayoutParams(rlp);

	            vg.addView(relativeLayout);

	            if (pinPadStyle == d_PINPAD_STYLE_IMG) {

	        		// Rows 13-15 are skipped when their function key is disabled ('S' or 0xFF), so
	        		// their image views stay detached.
	        		for (int i = 0; i < PINPadFilePath.length; i++) {
	            		if ( i == 13 && (VKBD_EX_FUNCTIONKEY1.value == 'S' || VKBD_EX_FUNCTIONKEY1.value == (byte) VKBD_INVALID_btn)) continue;
	                	if ( i == 14 && (VKBD_EX_FUNCTIONKEY2.value == 'S' || VKBD_EX_FUNCTIONKEY2.value == (byte) VKBD_INVALID_btn)) continue;
	                	if ( i == 15 && (VKBD_EX_FUNCTIONKEY3.value == 'S' || VKBD_EX_FUNCTIONKEY3.value == (byte) VKBD_INVALID_btn)) continue;

	            		// Each image is sized from its rectangle's edges and placed by margins
	            		// inside the full-screen overlay.
	            		Bitmap bm = BitmapFactory.decodeFile(PINPadFilePath[i].getAbsolutePath());
	            		rlp = new RelativeLayout.LayoutParams(PINPadLocation[i][2] - PINPadLocation[i][0], PINPadLocation[i][3] - PINPadLocation[i][1]);
	            		rlp.leftMargin = PINPadLocation[i][0];
		                rlp.topMargin = PINPadLocation[i][1];
		                imageView[i].setLayoutParams(rlp);
		                imageView[i].setImageBitmap(bm);
	            		relativeLayout.addView(imageView[i]);
	        		}
				}

        		/* get screen density */
				float scale = activity.getResources().getDisplayMetrics().density;

        		if(pinDigitTextViewEnableFlag == true){
					PinDigitTextView = new TextView(activity);
					PinDigitTextView.setId(View.generateViewId());
					RelativeLayout.LayoutParams rlpForTextView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					// Width and height are dp, converted with rounding: 200 dp at density 2 gives
					// 400 px.
					rlpForTextView.width = (int) (PinDigitTextView_width * scale + 0.5f);
					rlpForTextView.height = (int) (PinDigitTextView_height * scale + 0.5f);
					rlpForTextView.leftMargin = PinDigitTextView_leftMargin;
					rlpForTextView.topMargin = PinDigitTextView_topMargin;
					PinDigitTextView.setGravity(Gravity.CENTER);
					// firsttitle and firstdigit carry any text showPINDigits stored before the pad
					// was drawn.
					PinDigitTextView.setText(firsttitle);
					PinDigitTextView.setTextColor(Color.parseColor(PinDigitTextColor));
					PinDigitTextView.setTextSize(PinDigitTextSize);
					PinDigitTextView.setBackgroundColor(Color.parseColor(SetTextViewBackground));
					PinDigitTextView.setLayoutParams(rlpForTextView);
					relativeLayout.addView(PinDigitTextView);
        		}

        		if(pinDigitEditTextEnableFlag == true) {
        			PinDigitEditText = new TextView(activity);
					PinDigitEditText.setId(View.generateViewId());
					RelativeLayout.LayoutParams rlpForEditText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    rlpForEditText.width = (int) (PinDigit_width * scale + 0.5f);
                    rlpForEditText.height = (int) (PinDigit_height * scale + 0.5f);
                    /* Values below -9 select the default position: centered horizontally. */
                    if(PinDigit_leftMargin < -9 ){
                    	// Centred on the real screen width. For example, a 400-px line on a 720-px
                    	// screen gets a left margin of (720 - 400) / 2 = 160.
                    	rlpForEditText.leftMargin = (resolution_width - rlpForEditText.width ) /2;
                    } else {
                    	rlpForEditText.leftMargin = PinDigit_leftMargin;
                    }
                    /* Values below -9 select the default position: below the title view. */
                    if(PinDigit_topMargin < -9 ){
                    	/*If PinDigitTextView non-exist, set TopMargin to -10 for left-top corner*/
						if( PinDigitTextView != null )
                    	rlpForEditText.addRule(RelativeLayout.BELOW, PinDigitTextView.getId());
						else
							rlpForEditText.topMargin = -10;
                    } else {
                    	rlpForEditText.topMargin = PinDigit_topMargin;
                    }
					PinDigitEditText.setBackgroundColor(Color.parseColor(SetPINDigitsBackground));
					PinDigitEditText.setText(firstdigit);
					PinDigitEditText.setTextColor(Color.parseColor(PinDigitColor));
					PinDigitEditText.setTextSize(PinDigitSize);


					// Display only: the line cannot take focus.
					PinDigitEditText.setFocusable(false);
					PinDigitEditText.setFocusableInTouchMode(false);
					PinDigitEditText.setGravity(Gravity.CENTER);
					PinDigitEditText.setLayoutParams(rlpForEditText);
					relativeLayout.addView(PinDigitEditText);
        		}
				relativeLayout.setBackgroundColor(Color.parseColor(SetScreenBackground));
				// Set last, after every view is added; showPINDigits and getPINPadLocation16x5
				// wait for it. This runnable runs for every style, so the text styles set it too.
				imgdrawdoneflag = true;
				Log.d(TAG, "imgdrawdoneflag ==true");
			}
		});

        // Text styles build their own pad on the same overlay, then block until its key rectangles
        // are known; a timeout leaves the static table null. For these styles movingflag only
        // randomises the grid's margin, and the setMovingRange box is not used.
        if (pinPadStyle == d_PINPAD_STYLE_KMS_1 ||
            pinPadStyle == d_PINPAD_STYLE_KMS_2) {
        	Log.d(TAG, "randomflag " + String.valueOf(randomflag));
        	Log.d(TAG, "movingflag " + String.valueOf(movingflag));
			vPinPad = new VirtualPINPad_KMS_Stytle(activity, relativeLayout,
					randomflag ? (byte) 1 : (byte) 0,
					movingflag? (byte) 1 : (byte) 0,
					pinPadStyle);
			PINPadLocation = vPinPad.getPINPadLocation();
        }
        // Returns 0 on every path past the moving check, including a text-style timeout.
        return 0;
	}
	
	/**
	 * b must hold at least 147 bytes: a 3-byte header plus 16 nine-byte key records. It is left
	 * untouched when the internal call returns 1.
	 */
	public int showPINPAD(Activity activity, byte[] b) {
        int result;
        result = showPINPAD_internal(activity);
 		if( result == 0 ){
 			if( pinPadStyle == d_PINPAD_STYLE_IMG )
 				getPINPadLocation(b);
 			else
 			if( pinPadStyle == d_PINPAD_STYLE_KMS_1 ||
 				pinPadStyle == d_PINPAD_STYLE_KMS_2 )
 				vPinPad.getPINPadLocationV2(b);
 		}
 		return result;
	}
	/**
	 * Draws the pad without filling a location buffer; getPINPadLocation can be called later.
	 */
	public int showPINPAD(Activity activity) {

		return showPINPAD_internal(activity);
	}
	/**
	 * Text shown by the first UI pass. showPINDigits replaces it when it runs before the pad is
	 * drawn, and removeAllView resets it.
	 */
	private String firstdigit = "", firsttitle = "Enter Offline Pin";

	/**
	 * Repeated once per entered digit.
	 */
	private String Mask = "*";
	
	private String SetScreenBackground = "#FFFFFF";
	private String SetTextViewBackground = "#FFFFFF";
	private String SetPINDigitsBackground = "#EEEEEE";
	
	private String PinDigitColor = "#000000";
	private int PinDigitSize = 20;
	private String PinDigitTextColor = "#000000";
	private int PinDigitTextSize = 20;
	/**
	 * Title view size in dp, multiplied by density when drawn; the defaults are the match-parent
	 * and wrap-content layout constants.
	 */
	private int PinDigitTextView_width = LayoutParams.MATCH_PARENT;
	private int PinDigitTextView_height = LayoutParams.WRAP_CONTENT;
	private int PinDigitTextView_leftMargin = 0;
	private int PinDigitTextView_topMargin = 0;
	private int PinDigit_width = 200;
	private int PinDigit_height = 30;
	private int PinDigit_leftMargin = -10;	/* below -9: centered horizontally */
	private int PinDigit_topMargin = -10;	/* below -9: placed below the title view */

	/**
	 * Read by showPINPAD, which falls back to the image style for any other value.
	 */
	private int pinPadStyle = d_PINPAD_STYLE_IMG;
	
	/**
	 * The whole string is repeated once per digit, so a two-character mask doubles the line
	 * length.
	 */
	public void SetPINDigits(String sMask) {
		Mask = sMask;
	}

	/**
	 * Builds the static rectangle table {left, top, right, bottom} from the VKBD fields, in row
	 * order 1-9, 0, Enter, Clear, Cancel, F1-F3.
	 */
	private void setPINPadLocation() {
		Display mDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = mDisplay.getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        int xOffset = 0, yOffset = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_0) {
        	Log.d(TAG, "set Loc, Screen Portrait");
        }else if (orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_90) {
			// In landscape at ROTATION_90 the keys are shifted by (280, -470) only while the table
			// is built: VKBD_1 at (210, 545) lands at (490, 75).
			xOffset = 280;
			yOffset = -470;
        	Log.d(TAG, "set Loc, Screen Landscape");
			SetAllVKBD_and_EX_Offset(xOffset, yOffset);
        }else {
            Log.d(TAG, "set Loc, Unknown Screen Orintation " + String.valueOf(orientation));
            Log.d(TAG, "set Loc, Unknown Screen rotation   " + String.valueOf(rotation));
        }

		// This row order differs from switchVKBD, where 0 comes first and Clear precedes Enter;
		// PINPadBody and PINPadFilePath follow this row order.
		PINPadLocation = new int[][] {
			{ VKBD_1.x, VKBD_1.y, VKBD_1.x+VKBD_1.width, VKBD_1.y+VKBD_1.height },
			{ VKBD_2.x, VKBD_2.y, VKBD_2.x+VKBD_2.width, VKBD_2.y+VKBD_2.height },
			{ VKBD_3.x, VKBD_3.y, VKBD_3.x+VKBD_3.width, VKBD_3.y+VKBD_3.height }, 
			{ VKBD_4.x, VKBD_4.y, VKBD_4.x+VKBD_4.width, VKBD_4.y+VKBD_4.height }, 
			{ VKBD_5.x, VKBD_5.y, VKBD_5.x+VKBD_5.width, VKBD_5.y+VKBD_5.height }, 
			{ VKBD_6.x, VKBD_6.y, VKBD_6.x+VKBD_6.width, VKBD_6.y+VKBD_6.height },
			{ VKBD_7.x, VKBD_7.y, VKBD_7.x+VKBD_7.width, VKBD_7.y+VKBD_7.height }, 
			{ VKBD_8.x, VKBD_8.y, VKBD_8.x+VKBD_8.width, VKBD_8.y+VKBD_8.height }, 
			{ VKBD_9.x, VKBD_9.y, VKBD_9.x+VKBD_9.width, VKBD_9.y+VKBD_9.height }, 
			{ VKBD_0.x, VKBD_0.y, VKBD_0.x+VKBD_0.width, VKBD_0.y+VKBD_0.height },
			{ VKBD_ENTER.x, VKBD_ENTER.y, VKBD_ENTER.x+VKBD_ENTER.width, VKBD_ENTER.y+VKBD_ENTER.height },
			{ VKBD_CLEAR.x, VKBD_CLEAR.y, VKBD_CLEAR.x+VKBD_CLEAR.width, VKBD_CLEAR.y+VKBD_CLEAR.height },
			{ VKBD_CANCEL.x, VKBD_CANCEL.y, VKBD_CANCEL.x+VKBD_CANCEL.width, VKBD_CANCEL.y+VKBD_CANCEL.height }, 
			{ VKBD_EX_FUNCTIONKEY1.x, VKBD_EX_FUNCTIONKEY1.y, VKBD_EX_FUNCTIONKEY1.x+VKBD_EX_FUNCTIONKEY1.width, VKBD_EX_FUNCTIONKEY1.y+VKBD_EX_FUNCTIONKEY1.height },
			{ VKBD_EX_FUNCTIONKEY2.x, VKBD_EX_FUNCTIONKEY2.y, VKBD_EX_FUNCTIONKEY2.x+VKBD_EX_FUNCTIONKEY2.width, VKBD_EX_FUNCTIONKEY2.y+VKBD_EX_FUNCTIONKEY2.height },
			{ VKBD_EX_FUNCTIONKEY3.x, VKBD_EX_FUNCTIONKEY3.y, VKBD_EX_FUNCTIONKEY3.x+VKBD_EX_FUNCTIONKEY3.width, VKBD_EX_FUNCTIONKEY3.y+VKBD_EX_FUNCTIONKEY3.height },
		};
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE &&
                rotation == Surface.ROTATION_90) {
        	Log.d(TAG, "revert Loc, Screen Landscape");
            // Undoes the shift so the public fields keep portrait values and repeated calls do not
            // pile up offsets.
            SetAllVKBD_and_EX_Offset(-xOffset, -yOffset);
            
        }
		return;
	}

	/**
	 * '0' after a reset, or after a showPINPAD that returned 1; set by whichever of showPINPAD or
	 * showPINDigits runs first.
	 */
	private char dofirst = '0';
	/**
	 * Controls whether showPINPAD builds the digit line; the title line has its own flag below.
	 */
	private boolean pinDigitEditTextEnableFlag = true;
	private boolean pinDigitTextViewEnableFlag = true;

	/**
	 * False until showPINPAD's UI runnable has attached every view; removeAllView resets it.
	 */
	private boolean imgdrawdoneflag = false;
	
	/**
	 * Set when showPINDigits stores text before the pad is drawn; cleared by removeAllView.
	 */
	private boolean firstcallflag = false;
	
	/**
	 * Milliseconds showPINDigits sleeps after posting its update, giving the UI thread time to
	 * apply it.
	 */
	public int showPINDigits_wait_UI_thread = 60;
	
	/**
	 * Shows digits copies of Mask plus the title, e.g. digits 4 with mask "*" gives "****". If the
	 * pad came first, it waits in 300 ms steps until drawing is done. If nothing is drawn and
	 * nothing waits, the text is stored for showPINPAD's first UI pass.
	 */
	public void showPINDigits(final int digits, final String title) {

		if( dofirst == '0' ){
			dofirst = 'D';
		}
		Log.d(TAG, "showPINDigits IN " + digits);
		 
		// This wait has no upper bound; it ends only when the UI runnable sets imgdrawdoneflag.
		if( dofirst == 'P' ){
			while(!imgdrawdoneflag) {
				try {
					Log.d(TAG, "showPINDigits wait");
					Thread.sleep(300);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		if (imgdrawdoneflag) {
			Log.d(TAG, "in showPINDigits s digit:"+digits);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "showPINDigits START " + digits);
					// A negative count writes an error text into the digit line and leaves the
					// title unchanged.
					if( digits < 0 ){
						if( PinDigitEditText != null )
						PinDigitEditText.setText("Digits Num < 0");
					} else {
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < digits; j++) {
							sb.append(Mask);
						}
						if( PinDigitEditText != null )
						PinDigitEditText.setText(sb.toString());
						if( PinDigitTextView != null )
						PinDigitTextView.setText(title);
					}
					Log.d(TAG, "showPINDigits END " + digits);
				}
			});

			try{
				Log.d(TAG, "showPINDigits_wait_UI_thread"+ showPINDigits_wait_UI_thread);
				// A fixed delay, not a handshake: the posted update may still be pending when this
				// returns.
				Thread.sleep(showPINDigits_wait_UI_thread);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "in showPINDigits:"+dofirst+" first digit:"+digits);
			firstcallflag = true;
			StringBuilder sb = new StringBuilder();
			// On this path a negative count produces an empty string.
			for (int j = 0; j < digits; j++) {
				sb.append(Mask);
			}
			firstdigit = sb.toString();
			firsttitle = title;
		}
		Log.d(TAG, "showPINDigits OUT " + digits);
	}

	/**
	 * True once any cell of the static table is non-zero. It locks the table object, so the table
	 * must not be null.
	 */
	private boolean isPINPadLocationChanged() {
		synchronized(PINPadLocation) {
			for (int[] row : PINPadLocation) {
				for (int value : row) {
					if (value != 0)
						return true;
				}
			}
			return false;
		}
	}

	private byte[] getPINPadBody() {
		return PINPadBody;
	}

	/**
	 * Returns the static table, first waiting on syncToken while every value is still zero.
	 */
	private int[][] getPINPadLocation16x4() {
		if (!isPINPadLocationChanged()) {
			synchronized (syncToken) {
				try {
					syncToken.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return PINPadLocation;
	}

	/**
	 * Builds the final image-style table. It copies the stored rectangles, adds each key code as
	 * column 4, and replaces positions with where each image view actually sits. It then adds
	 * kernelYoffset and packs the result into b.
	 */
	private int[][] getPINPadLocation16x5(byte[] b) {
		Log.d(TAG, "getPINPadLocation IN");
        // The status bar checks below only log; they change nothing.
        if( WindowManager_flag ) {
            Log.d(TAG, "status bar wont affect");
        }
        else {
            if(systembarflag == true && (SetSystemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0){
                Log.d(TAG, "status bar wont affect");
            }
        }
		
		int waitcount = 0;
		// Waits for drawing at most 19 x 100 ms, because the 20th pass breaks before sleeping.
		while( !imgdrawdoneflag ){
			++waitcount;
			try {
				Log.d(TAG, "Sleep 100ms 20times imgdrawdoneflag ==false " + waitcount);
				if( waitcount == 20 )
					break;
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if( imgdrawdoneflag ){
			if( !isPINPadLocationChanged() ){
				try {
					Log.d(TAG, "isPINPadLocationChanged ==false");
					Thread.sleep(300);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		int[][] loc16x5 = new int[16][5];

		for (int i=0; i<16; i++) {
			for (int j=0; j<5; j++) {
				if( j != 4 ){
					loc16x5[i][j] = PINPadLocation[i][j];
				} else {
					// Column 4 is the key code from PINPadBody, which after a shuffle follows that
					// row's new digit.
					loc16x5[i][j+0] = PINPadBody[i];
				}
			}
		}
		
		int[] layoutOnScreen = new int[2];

		for (int i=0; i<16; i++) {
			Log.d(TAG, String.format("loca16x5 %4d %4d %4d %4d %4c", loc16x5[i][0], loc16x5[i][1],loc16x5[i][2],loc16x5[i][3], (char)(loc16x5[i][4] & 0xFF)));
		}

		waitcount = 0;
		// On-screen positions mean nothing until the overlay has a measured size, so this waits up
		// to 2 s for one.
		while( waitcount < 20 && (relativeLayout.getWidth() == 0 || relativeLayout.getHeight() == 0) ){
			++waitcount;
			try {
				Log.d(TAG, "Sleep 100ms 20times layout W,H == 0 " + waitcount);
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		relativeLayout.getLocationOnScreen(layoutOnScreen);
            Log.d(TAG, "getloca x_" + layoutOnScreen[0] + " y_" + layoutOnScreen[1] + " w_" + relativeLayout.getWidth() + " h_" + relativeLayout.getHeight());
		
		for (int i=0; i<16; i++) {
			int[] keyOnScreen = new int[2];
			imageView[i].getLocationOnScreen(keyOnScreen);

			// Moves the right and bottom edges by the same delta as the top-left, so the size is
			// kept. For example, stored (210, 545, 350, 685) with the view at (210, 569) becomes
			// (210, 569, 350, 709).
			loc16x5[i][0+2] += keyOnScreen[0] - loc16x5[i][0+0];
			loc16x5[i][1+2] += keyOnScreen[1] - loc16x5[i][1+0];
			loc16x5[i][0+0] =  keyOnScreen[0];
			loc16x5[i][1+0] =  keyOnScreen[1];

			Log.d(TAG, String.format("getloca %4d %4d %4d %4d %4c", loc16x5[i][0], loc16x5[i][1],loc16x5[i][2],loc16x5[i][3], (char)(loc16x5[i][4] & 0xFF)));
		}

		Log.d(TAG, "kernel offset: " + kernelYoffset);

		/* adjust the coordinates of key-region for kernel */
		if( kernelYoffset != 0 )
		for (int i=0; i<16; i++) {
			// Shifts only the vertical edges: with kernelYoffset -24, a key whose top is at 569 is
			// reported at 545.
			loc16x5[i][1+2] += kernelYoffset;
			loc16x5[i][1+0] += kernelYoffset;
		}
		
		byte[] baVirtualPinPadPara = new byte[1024];
		
		/* pack 16 keys (x, y, x+w, y+h, value) after a 3-byte header */
		int k = 3;
		int j = 0;
		for (int i=0; i<16 ; i++) {
			Log.d("baVirtualPinPadPara"+i,"");
			// Each value splits into a high byte v / 256 and a low byte v % 256, so x = 210 gives
			// 0x00 then 0xD2.
			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+0] / 256);
			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+0] % 256);
			Log.d(String.format("baVirtualPinPadPara_X : %02X", loc16x5[i][j+0]),"");
			
			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+1] / 256);
			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+1] % 256);
			Log.d(String.format("baVirtualPinPadPara_Y : %02X", loc16x5[i][j+1]),"");

			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+2] / 256);
			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+2] % 256);
			Log.d(String.format("baVirtualPinPadPara_X+W : %02X", loc16x5[i][j+2]),"");

			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+3] / 256);
			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+3] % 256);
			Log.d(String.format("baVirtualPinPadPara_Y+H : %02X", loc16x5[i][j+3]),"");
			baVirtualPinPadPara[k++] = (byte) (loc16x5[i][j+4]);
			Log.d(String.format("baVirtualPinPadPara_V : %02X", loc16x5[i][j+4]),"");

			Log.d(TAG, String.format("finloca %4d %4d %4d %4d %4c", loc16x5[i][0], loc16x5[i][1],loc16x5[i][2],loc16x5[i][3], (char)(loc16x5[i][4] & 0xFF)));

		}
		// The header fills the three bytes skipped before the records.
		baVirtualPinPadPara[0] = 0x10;
		baVirtualPinPadPara[1] = 0x00;
		baVirtualPinPadPara[2] = (byte) 0x90;

		Log.d(TAG, "k : " + String.valueOf(k));
		// Copies k = 3 + 16 * 9 = 147 bytes; a b shorter than that makes arraycopy throw.
		System.arraycopy(baVirtualPinPadPara, 0, b, 0, k);
		
		Log.d(TAG, "getPINPadLocation OUT");
		// Also returns the adjusted rectangles, which the no-argument getPINPadLocation passes
		// back to its caller.
		return loc16x5;
	}

	/*byte[] b: virtualPinPadInfo
	 * 3-byte header + 16 pinpad (16*9)
	 **/
	public void getPINPadLocation(byte[] b) {
		Log.d(TAG, "getPINPadLocation b[]");
		getPINPadLocation16x5(b);
	}
	
	public int[][] getPINPadLocation() {
		Log.d(TAG, "getPINPadLocation int[][]");
		// Scratch buffer large enough for the 147 packed bytes; only the table is returned.
		byte[] b = new byte[256];
		return getPINPadLocation16x5(b);
	}

	public void removeAllView(final Activity activity) {
		// Flags and stored text are reset at once on the calling thread, so the next showPINDigits
		// starts from dofirst '0' even before the views are gone.
		firstcallflag = false;
		imgdrawdoneflag = false;
		dofirst = '0';
		firstdigit = "";
		firsttitle = "Enter Offline Pin";
		Log.d(TAG, "in removeall");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "removeall UI IN");
				// The first else belongs to the inner test, so an overlay with no parent is only
				// dropped. The last else runs when the overlay is already null.
				if( relativeLayout != null )
				if (relativeLayout.getParent() != null) {
					Log.d(TAG, "removeall UI remove View");
					((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
					relativeLayout = null;
				} else {
					relativeLayout = null;
					Log.d(TAG, "removeall null 1");
				}else
					Log.d(TAG, "removeall null 2");
				// Restores the decor flags saved by showPINPAD, but only while Set_hideSystembar
				// is true.
				SetSystemUI(activity,SystemUiVisibility);
                if( WindowManager_flag ) {
                    // Reapplies the window flags saved when the pad was shown.
                    activity.getWindow().setFlags(WindowManagerflags,WindowManagerflags);
				}
				Log.d(TAG, "removeall UI OUT");
			}
		});

		try{
			Log.d(TAG, "removeall wait UI thread 50");
			// A short fixed pause for the posted removal; it does not wait for the removal to
			// finish.
			Thread.sleep(50);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the range fits, otherwise the first failed rule. The codes are: 1 both steps
	 * 0; 2-3 bottom before top; 4-7 an edge beyond the screen; 8 range smaller than the pad; 9
	 * range exactly the pad size on both axes; 10-11 a step larger than the free space. Example:
	 * Xtop 0 and Xbottom 600 with a 620-wide pad return 8.
	 */
	private int MovingRange_paramscheck() {

		if(movingRange.Xoffset==0 && movingRange.Yoffset==0)
			return 1;
		else if( movingRange.Xbottom < movingRange.Xtop )
			return 2;
		else if( movingRange.Ybottom < movingRange.Ytop )
			return 3;
		else if( movingRange.Xtop > resolution_width )
			return 4;
		else if( movingRange.Ytop > resolution_height )
			return 5;
		else if( movingRange.Xbottom > resolution_width )
			return 6;
		else if( movingRange.Ybottom > resolution_height )
			return 7;
		else if( movingRange.Xbottom - movingRange.Xtop < layoutWidth ||
				 movingRange.Ybottom - movingRange.Ytop < layoutHeight )
			return 8;
		else if( (movingRange.Xbottom - movingRange.Xtop - layoutWidth == 0) && 
				 (movingRange.Ybottom - movingRange.Ytop - layoutHeight == 0) )
			return 9;
		else if( movingRange.Xoffset > ( movingRange.Xbottom - movingRange.Xtop - layoutWidth ) )
			return 10;
		else if( movingRange.Yoffset > ( movingRange.Ybottom - movingRange.Ytop - layoutHeight ) )
			return 11;
		return 0;
	}

	/**
	 * Finds the top-left corner over all active keys, skipping disabled function keys. With the
	 * portrait defaults it is (50, 445), the corner of the first function key.
	 */
	private void GetPINPadNormalizeOffset() {
		
		int[][] location = getPINPadLocation16x4();
		// 65535 starts above any screen coordinate, so the first active key sets the minimum.
		int tlx = 65535;
		int tly = 65535;
		
		// Get PIN Pad Layout Top-Left corner
		for (int i=0; i<16; i++) {
			
			if( i == 13 && (VKBD_EX_FUNCTIONKEY1.value == (byte) VKBD_INVALID_btn || VKBD_EX_FUNCTIONKEY1.value == 'S')) continue;
        	if( i == 14 && (VKBD_EX_FUNCTIONKEY2.value == (byte) VKBD_INVALID_btn || VKBD_EX_FUNCTIONKEY2.value == 'S')) continue;
        	if( i == 15 && (VKBD_EX_FUNCTIONKEY3.value == (byte) VKBD_INVALID_btn || VKBD_EX_FUNCTIONKEY3.value == 'S')) continue;
        	
			if( location[i][0] < tlx )
				tlx = location[i][0];
			if( location[i][1] < tly )
				tly = location[i][1];
		}
		
		iXoffset = tlx;
		iYoffset = tly;
	}

	/**
	 * Fisher-Yates over rows 0-9 only. Codes and image files are swapped together, so each digit
	 * keeps its bitmap while its rectangle changes.
	 */
	private void shuffle() {
		Random rand = new Random();

		for (int i = 9; i > 0; i--) {
			int rand_cnt = rand.nextInt(i+1);

				byte bTemp = PINPadBody[rand_cnt];
				PINPadBody[rand_cnt] = PINPadBody[i];
				PINPadBody[i] = bTemp;

				File fTemp = PINPadFilePath[rand_cnt];
				PINPadFilePath[rand_cnt] = PINPadFilePath[i];
				PINPadFilePath[i] = fTemp;
		}
	}

	/**
	 * Bounding box of the active keys. With the portrait defaults it spans x 50-670 and y
	 * 445-1135, giving 620 x 690.
	 */
	private void GetPINPadSize() {
		
		int[][] location = getPINPadLocation16x4();
		int brx = 0;
		int bry = 0;

		int tlx = 65535;
		int tly = 65535;

		// Get PIN Pad bounding box
		for (int i=0; i<16; i++) {
        	if( i == 13 && (VKBD_EX_FUNCTIONKEY1.value == (byte) VKBD_INVALID_btn || VKBD_EX_FUNCTIONKEY1.value == 'S')) continue;
        	if( i == 14 && (VKBD_EX_FUNCTIONKEY2.value == (byte) VKBD_INVALID_btn || VKBD_EX_FUNCTIONKEY2.value == 'S')) continue;
        	if( i == 15 && (VKBD_EX_FUNCTIONKEY3.value == (byte) VKBD_INVALID_btn || VKBD_EX_FUNCTIONKEY3.value == 'S')) continue;

			if( location[i][2] > brx )
				brx = location[i][2];
			if( location[i][0] < tlx )
				tlx = location[i][0];
			if( location[i][3] > bry )
				bry = location[i][3];
			if( location[i][1] < tly )
				tly = location[i][1];
		}
		
		layoutWidth = brx - tlx;
		layoutHeight = bry - tly;
	}
	/**
	 * Posts the full immersive flag set to the decor view without checking systembarflag.
	 */
	private void hideSystemUI(final Activity activity) {
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  /* hide status bar and navigation bar */
			}
		});
	}
	/**
	 * Changes the decor view, so it must run on the UI thread; the calls in this class come from
	 * posted runnables.
	 */
	public void SetSystemUI(final Activity activity, final int systemuiflag) {
		if(systembarflag == true){
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(systemuiflag);
		}
	}

	public static final byte d_PINPAD_STYLE_IMG   		= 0X00; /* default style, keys drawn from image files */
	public static final byte d_PINPAD_STYLE_KMS_1 		= 0X01; /* text keys, Cancel key placed below the key grid */
	public static final byte d_PINPAD_STYLE_KMS_2 		= 0X02; /* text keys, Clear key placed below the key grid */

	/**
	 * Set PinPad Style
	 *
	 * @param pinPad_Style
	 * 		  #d_PINPAD_STYLE_IMG d_PINPAD_STYLE_kMS_1 d_PINPAD_STYLE_kMS_2
	 */
	public int SetVirtualPINPadStyle(int pinPad_Style){

		// Only the three style constants are accepted. Anything else returns the invalid-parameter
		// code and keeps the current style.
		if (pinPad_Style == d_PINPAD_STYLE_IMG ||
			pinPad_Style == d_PINPAD_STYLE_KMS_1 ||
			pinPad_Style == d_PINPAD_STYLE_KMS_2 ){
			Log.d(TAG,"setVirtualPINPadStyle, id"+ pinPad_Style);
			pinPadStyle = pinPad_Style;
			return 0;
		} else {
			Log.d(TAG,"setVirtualPINPadStyle, invalid id!!"+ pinPad_Style);
			return d_EMV_CUSPINPAD_ERR_INVALID_PARA;
		}
	}

	/**
	 * Get PinPad Style
	 */
	public int getVirtualPINPadStyle(){
		return (pinPadStyle);
	}

	/**
	 * Set PinDigit enable/disable
	 *
	 * @param bEnableFlag
	 * 		  {@code false} disable
	 * 		  {@code true} enable
	 */
	public int SetPinDigitEnable(boolean bEnableFlag){
		// Takes effect on the next showPINPAD, when the digit line is either built or skipped.
		pinDigitEditTextEnableFlag = bEnableFlag;
		return 0;
	}

	/**
	 * Get PinDigit enable/disable
	 */
	public boolean getPinDigitEnable(){
		return pinDigitEditTextEnableFlag;
	}

	/**
	 * Set PinText enable/disable
	 *
	 * @param bEnableFlag
	 * 		  {@code false} disable
	 * 		  {@code true} enable
	 */
	public int SetPinTextEnable(boolean bEnableFlag){
		// Takes effect on the next showPINPAD; when false, the digit line placed by default goes
		// to the top instead of below the title.
		pinDigitTextViewEnableFlag = bEnableFlag;
		return 0;
	}

	/**
	 * Get PinText enable/disable
	 */
	public boolean getPinTextEnable(){
		return pinDigitTextViewEnableFlag;
	}
}
