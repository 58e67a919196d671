package com.priraro.channel.content;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.qualcomm.vuforia.Matrix34F;
import com.qualcomm.vuforia.Matrix44F;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tool;
import com.qualcomm.vuforia.Vec2F;
import com.qualcomm.vuforia.Vec3F;
import com.priraro.channel.content.util.MediaPlayerController;
import com.priraro.vuforia.util.VuforiaMath;

import java.util.List;

/**
 * This class is managing one VISION|AR Channel. Is aggregating items from type BaseItemVuforia.
 * It also has a listener for the left and for the right swipe of content, to change the current content from a Channel
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class Content
{
	private int mCurrentItem; // identifier for the current content
	@JsonProperty("name") private String mName;
	@JsonProperty("items") private List<Item> mItems;
	private float mXActionDown; // position where action down is performed
	private boolean mLeftSwipeHook, mRightSwipeHook; // if a swipe is recognized and in progress a hook has to be set
	
	public static final int SWIPE_THRESH = 200; // the position delta where a left - right action is recognized (for
	// content swipe)
	public static final int MOVEMENT_VELOCITY = 8; // the velocity for a content swipe in pixel
	
	/**
	 * Creates a new content items. All items are created, the current item is set to zero
	 * 
	 * @param targetName
	 *            the target name as reference
	 */
	public void create(String targetName) {
		// Every item in the list is cast to BaseItemVuforia here and throughout this class, so any
		// Item implementation that does not extend it fails with a ClassCastException.
		for (Item item : mItems) {
			((BaseItemVuforia) item).create(targetName, this);
		}
		// A reset swipe state is needed because draw and onClick read these fields on every frame.
		mCurrentItem = 0;
		mLeftSwipeHook = false;
		mRightSwipeHook = false;
		// the neighbours wait beside the current item for a swipe
		loadCurrentContentNeighbors();
	}
	
	/**
	 * Starts loading left and right neighbors of this content item from the item list in an async way
	 */
	public void loadCurrentContentNeighbors() {
		if (mItems.size() == 0) {
			return; // length is 0
		}
		
		// now preloading the current neighbors
		BaseItemVuforia item;
		
		// The right neighbour is placed one current-item width to the right of its own base x
		// position. For example, a base of 0 and a current width of 400 give a start of 400.
		if (mCurrentItem + 1 < mItems.size()) {
			item = (BaseItemVuforia) mItems.get(mCurrentItem + 1);
			item.loadTextureAsync();
			
			int xPos = item.getmXPosition() + ((BaseItemVuforia) mItems.get(mCurrentItem)).getmWidth();
			item.setmCurrentXPos(xPos);
		}
		
		// The left neighbour starts one current-item width to the left of its own base x position.
		// For example, a base of 0 and a current width of 400 give a start of -400.
		if (mCurrentItem - 1 >= 0) {
			item = (BaseItemVuforia) mItems.get(mCurrentItem - 1);
			item.loadTextureAsync();
			int xPos = ((BaseItemVuforia) mItems.get(mCurrentItem)).getmWidth();
			xPos *= -1;
			xPos += item.getmXPosition();
			item.setmCurrentXPos(xPos);
		}
	}
	
	/**
	 * Frees the texture of the current left and right neighbor of this content
	 */
	public void freeCurrentContentNeighbors() {
		// free the previous textures
		if (mCurrentItem + 1 < mItems.size()) {
			mItems.get(mCurrentItem + 1).freeTexture();
		}
		if (mCurrentItem - 1 >= 0) {
			mItems.get(mCurrentItem - 1).freeTexture();
		}
	}
	
	/**
	 * Draws the actual content item. If a swipe is in progress the items will move.
	 * 
	 * @param projectionMatrix
	 *            projectionMatrix from the renderer
	 */
	public void draw(State state, float[] projectionMatrix) {
		
		if (mItems.size() == 0) {
			return; // length is 0
		}
		
		// in some cases a right or left hook is set. The movement has to be performed here
		BaseItemVuforia item = (BaseItemVuforia) mItems.get(mCurrentItem);
		
		// Only one hook can be set at a time, because onClick ignores input while either hook is
		// true. The swipe step runs before drawing, so mCurrentItem may change within this call.
		if (mLeftSwipeHook) {
			// a left swipe is in progress
			performLeftSwipe(item);
		}
		
		if (mRightSwipeHook) {
			performRightSwipe(item);
		}
		
		// draw the current content
		item = (BaseItemVuforia) mItems.get(mCurrentItem);
		item.draw(state, projectionMatrix);
		
		if (mCurrentItem - 1 >= 0) {
			item = (BaseItemVuforia) mItems.get(mCurrentItem - 1);
			item.draw(state, projectionMatrix);
		}
		
		if (mCurrentItem + 1 < mItems.size()) {
			item = (BaseItemVuforia) mItems.get(mCurrentItem + 1);
			item.draw(state, projectionMatrix);
		}
		
	}
	
	/**
	 * If a right swipe gesture is recognized and moving has to be performed for all contents
	 * 
	 * @param item
	 *            the current content which is moving
	 */
	private void performRightSwipe(BaseItemVuforia item) {
		// rightSwipeSetup only sets the hook when a left neighbour exists, so index mCurrentItem -
		// 1 is valid here.
		BaseItemVuforia other = (BaseItemVuforia) mItems.get(mCurrentItem - 1);
		// swipe was performed move to the right
		if (item.getmCurrentXPos() <= item.getmXPosition() + item.getmWidth() - MOVEMENT_VELOCITY) {
			other.setmCurrentXPos(other.getmCurrentXPos() + MOVEMENT_VELOCITY);
			item.setmCurrentXPos(item.getmCurrentXPos() + MOVEMENT_VELOCITY);
			
			if (mCurrentItem + 1 < mItems.size()) {
				other = (BaseItemVuforia) mItems.get(mCurrentItem + 1);
				other.setmCurrentXPos(other.getmCurrentXPos() + MOVEMENT_VELOCITY);
			}
			
		} else {
			// swipe is over free texture, set new current item and shift other items to correct position
			if (mCurrentItem + 1 < mItems.size()) {
				mItems.get(mCurrentItem + 1).freeTexture();
				Log.i("[info]", "freeTexture: " + (mCurrentItem + 1));
			}
			
			// we want that the sum of all performed movements has to lead to
			// the desired position, so perform another movement to fix it
			int posCorrectingRemaining = item.getmWidth() % MOVEMENT_VELOCITY;
			// The right neighbour is not corrected here. It only moved by whole steps, and its
			// texture has just been freed.
			other.setmCurrentXPos(other.getmCurrentXPos() + posCorrectingRemaining);
			item.setmCurrentXPos(item.getmXPosition() + other.getmWidth());
			// The old left neighbour becomes the current item. The item that was current becomes
			// its right neighbour, sitting one width of the new current item to the right.
			mCurrentItem--;
			Log.i("[info]", "new Current Texture: " + mCurrentItem);
			mRightSwipeHook = false;
		}
	}
	
	/**
	 * If a left swipe gesture is recognized and moving has to be performed for all contents
	 * 
	 * @param item
	 *            the current content which is moving
	 */
	private void performLeftSwipe(BaseItemVuforia item) {
		// leftSwipeSetup only sets the hook when a right neighbour exists, so index mCurrentItem +
		// 1 is valid here.
		BaseItemVuforia other = (BaseItemVuforia) mItems.get(mCurrentItem + 1);
		// swipe was performed move to the left
		if (item.getmCurrentXPos() >= item.getmXPosition() - item.getmWidth() + MOVEMENT_VELOCITY) {
			other.setmCurrentXPos(other.getmCurrentXPos() - MOVEMENT_VELOCITY);
			item.setmCurrentXPos(item.getmCurrentXPos() - MOVEMENT_VELOCITY);
			
			if (mCurrentItem - 1 >= 0) {
				other = (BaseItemVuforia) mItems.get(mCurrentItem - 1);
				other.setmCurrentXPos(other.getmCurrentXPos() - MOVEMENT_VELOCITY);
			}
			
		} else {
			// swipe is over free texture, set new current item and shift other items to correct position
			if (mCurrentItem - 1 >= 0) {
				mItems.get(mCurrentItem - 1).freeTexture();
				Log.i("[info]", "freeTexture: " + (mCurrentItem - 1));
			}
			
			// we want that the sum of all performed movements has to lead to
			// the desired position, so perform another movement to fix it
			int posCorrectingRemaining = item.getmWidth() % MOVEMENT_VELOCITY;
			other.setmCurrentXPos(other.getmCurrentXPos() - posCorrectingRemaining);
			item.setmCurrentXPos(item.getmXPosition() - other.getmWidth());
			// The old right neighbour becomes the current item. The item that was current becomes
			// its left neighbour, sitting one width of the new current item to the left.
			mCurrentItem++;
			Log.i("[info]", "new Current Texture: " + mCurrentItem);
			mLeftSwipeHook = false;
		}
	}
	
	/**
	 * initialize the shader
	 */
	public void initShader() {
		for (Item item : mItems) {
			((BaseItemVuforia) item).initShader();
		}
	}
	
	/**
	 * Checks if the click is in the boundary of this content item
	 * 
	 * @param xCoord
	 *            x click coord
	 * @param yCoord
	 *            y click coord
	 * @param viewWidth
	 *            view width
	 * @param viewHeight
	 *            view height
	 * @param centerX
	 *            x coord center of the quad
	 * @param centerY
	 *            y coord center of the quad
	 * @param width
	 *            quad width
	 * @param height
	 *            quad height
	 * @param projectionMatrix
	 *            projectionMatrix from the renderer
	 * @param modelViewMatrix
	 *            modelViewMatrix from the renderer
	 * @param degrees
	 *            rotation in degrees
	 * @return true if it is a click on the content item
	 */
	public boolean isClickOnContent(float xCoord, float yCoord, int viewWidth, int viewHeight, int centerX,
						   int centerY, int width, int height, Matrix44F projectionMatrix, Matrix44F modelViewMatrix, float degrees)
	{
		// From the intersection of the click with the target, the differenz vector from target center to the
		// intersection point is calculated. This vector is dottet with the x axis (1,0,0) and the y axis (0,1,0) of the
		// target
		// With this procedure the 3d click positon is translated to a 2d position on the target (the video plane)
		Vec3F intersection = VuforiaMath.getPointToPlaneIntersection(VuforiaMath.Matrix44FInverse(projectionMatrix),
				modelViewMatrix, viewWidth, viewHeight, new Vec2F(xCoord, yCoord), new Vec3F(0, 0, 0), new Vec3F(0, 0, 1));
		
		// Now search the 2d intersection point if it is located inside the quad
		// The quad is up to now still the same as on the start, the rotation is not considered.
		// So for the detection, we first rotate the click coord around the quad center by -degree
		double angle = -degrees;
		// The angle is converted from degrees to radians for Math.cos and Math.sin.
		angle = angle * Math.PI / 180;
		double cosinus = Math.cos(angle);
		double sinus = Math.sin(angle);
		
		// The point is rotated by -degrees around (centerX, centerY), which brings it into the
		// quad's unrotated frame.
		float clickXRotated = (float) ((centerX + (intersection.getData()[0] - centerX) * cosinus - (intersection
				.getData()[1] - centerY)
				* sinus));
		float clickYRotated = (float) ((centerY + (intersection.getData()[0] - centerX) * sinus + (intersection
				.getData()[1] - centerY)
				* cosinus));
		
		// Check if it is inside the quad
		float xMin = centerX - width / 2, xMax = centerX + width / 2, yMin = centerY - height / 2, yMax = centerY
				+ height / 2;
		
		// The bounds are inclusive, so a click exactly on an edge counts as inside.
		if ((clickXRotated >= xMin) && (clickXRotated <= xMax) && (clickYRotated >= yMin) && (clickYRotated <= yMax)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Perfoms actual click on all content items. This method has to take care, that all contents are movable with a
	 * right or left swipe, as well as the click on the actual content item performed.
	 * 
	 * @param event
	 *            the motionevent of the click
	 * @param metrics
	 *            metrics from the current view
	 * @param trackable
	 *            trackable results for calculation
	 * @param projectionMatrix
	 *            projectionMatrix from the renderer
	 */
	public void onClick(MotionEvent event, DisplayMetrics metrics, Matrix34F trackable, Matrix44F projectionMatrix) {
		
		// if there are no items, or a swipe is in progress no click is detected
		if (mItems.size() == 0 || mRightSwipeHook || mLeftSwipeHook) {
			// Touches that arrive during an animation are dropped, so a swipe can never start
			// while another is running.
			return;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Click only needed to be checked on the current item
			BaseItemVuforia item = (BaseItemVuforia) mItems.get(mCurrentItem);
			boolean clicked = isClickOnContent(event.getX(), event.getY(), metrics.widthPixels, metrics.heightPixels,
							item.getmXPosition(), item.getmYPosition(), item.getmWidth(), item.getmHeight(),
							projectionMatrix, Tool.convertPose2GLMatrix(trackable), item.getmRotation());
			
			if (clicked) {
				mXActionDown = event.getX();
			} else {
				// -1 marks a touch that started outside the content. The check for values above 0
				// on release also ignores a touch that starts exactly at x = 0.
				mXActionDown = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mXActionDown > 0) {
				float xDelta = event.getX() - mXActionDown;
				// A horizontal movement of more than SWIPE_THRESH pixels counts as a swipe.
				// Anything smaller is treated as a click on the current item.
				if (xDelta > SWIPE_THRESH) {
					// Right swipe
					rightSwipeSetup();
				} else if (xDelta < -SWIPE_THRESH) {
					// Left swipe
					leftSwipeSetup();
				} else {
					// click
					item = (BaseItemVuforia) mItems.get(mCurrentItem);
					item.onClick();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called if a swipe in right direction is recognized
	 */
	private void rightSwipeSetup() {
		// On the first item nothing happens, and no hook is set.
		if (mCurrentItem - 1 >= 0) {
			// left neighbor exists, perform transition
			mRightSwipeHook = true;
			MediaPlayerController.getInstance().pause(); // If the current item is a video-channel, pause it
			
			BaseItemVuforia other;
			// The item two places to the left will become the new left neighbour, so it starts
			// loading now. It is placed one width of its future current item further left.
			if (mCurrentItem - 2 >= 0) {
				// load next texture to the left
				BaseItemVuforia cur = (BaseItemVuforia) mItems.get(mCurrentItem - 1);
				other = (BaseItemVuforia) mItems.get(mCurrentItem - 2);
				Log.i("[info]", "loadTexture: " + (mCurrentItem - 2));
				other.loadTextureAsync();
				other.setmCurrentXPos(other.getmXPosition() - cur.getmWidth());
			}
		}
	}
	
	/**
	 * Called if a swipe in left direction is recognized
	 */
	private void leftSwipeSetup() {
		if (mCurrentItem + 1 < mItems.size()) {
			// right neighbor exists, perform transition
			mLeftSwipeHook = true;
			MediaPlayerController.getInstance().pause(); // If the current item is a video-channel, pause it
			
			BaseItemVuforia other;
			// The item two places to the right will become the new right neighbour, and it is
			// placed one width further right.
			if (mCurrentItem + 2 < mItems.size()) {
				// load next texture to the right
				BaseItemVuforia cur = (BaseItemVuforia) mItems.get(mCurrentItem + 1);
				other = (BaseItemVuforia) mItems.get(mCurrentItem + 2);
				Log.i("[info]", "loadTexture: " + (mCurrentItem + 2));
				other.loadTextureAsync();
				other.setmCurrentXPos(other.getmXPosition() + cur.getmWidth());
			}
		}
	}

	public List<Item> getItemList() {
		// The returned list is the internal one, so changes made through it affect this content
		// directly.
		return mItems;
	}

}
