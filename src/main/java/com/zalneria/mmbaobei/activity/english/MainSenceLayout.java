/*
 * Shows a lesson's scene pictures over one audio track and draws a red box around the sentence
 * being heard, with its translation below while audio plays. setupPlayer must run first: it stores
 * the scene list, builds a main-thread handler, prepares the player with a progress listener, and
 * loads scene 0. loadScene fetches the picture through the image loader, and the bitmap reaches
 * the handler as message 1001, which stores it, seeks the audio to the scene's start and may box
 * the first sentence. The progress listener pauses near a scene's or tapped sentence's end and
 * moves the box to the sentence whose time span holds the position. onDraw scales picture and box
 * by view width over bitmap width, and onTouchEvent maps a tap back through that same scale to a
 * sentence.
 */
package com.zalneria.mmbaobei.activity.english;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalneria.frame.LogUtil;
import com.zalneria.frame.dialog.ProgressDialog;
import com.zalneria.frame.player.ExoMediaPlayer;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.util.ToastUtil;
import com.zalneria.mmbaobei.model.EngSence;

import java.util.ArrayList;
import java.util.List;

public class MainSenceLayout extends ImageView{

	/**
	 * Index into sences of the scene on screen; previousScene and nextScene clamp it to 0..size-1,
	 * and the progress listener, handler and touch code all read the current scene through it.
	 */
	private int sceneIndex = 0; // 该课总共播放的情景群的位置

	private String mediaUrl; // 声音文件的地址
	private String lrcUrl;
	private EngSence currentScene; // 表示当页面正滚动的情景群
	private EngSence.Sentence currentSentence;// 表示当页面正滚动的句子

	private ArrayList<EngSence> sences;
	/**
	 * Sentence picked by a tap; while set, the progress listener keeps the box on it and pauses at
	 * its end instead of following the scene, and play() and loadScene clear it.
	 */
	private EngSence.Sentence touchedSentence;
	private ExoMediaPlayer player;
	private ProgressDialog loadingDialog;
	
	private Bitmap frameBitmap;
	private Rect highlightRect;
	private int viewWidth;
	private int viewHeight;
	/**
	 * View width divided by bitmap width, set in onDraw; sentence margins and sizes are in bitmap
	 * pixels, so drawing and hit testing both multiply by it, and before the first draw with a
	 * bitmap it is 0, so every box collapses and no tap matches.
	 */
	private float scale;
	private float touchDownX;
	private float touchDownY;
	private Handler handler;
	private int marker = 0;
	private long touchDownTime = 0;
	/**
	 * Starts true; scene changes and taps set it false, and nothing in this class sets it back, so
	 * only scene 0's first load can start the audio by itself.
	 */
	private boolean autoPlay = true;
	public MainSenceLayout(Context context) {
		super(context);
	}

	public MainSenceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainSenceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void play(){
		// Resumes only while no scene is known or the position is still before the scene's end, so
		// play does nothing once a scene has finished until a scene load seeks back to a start
		// time.
		if(player!=null&&(currentScene==null||player.getCurrentPosition() < currentScene.getEndTime())){	
			player.play();
		}	
		
		// Clearing the tapped sentence hands highlighting back to the scene-wide search in the
		// progress listener.
		touchedSentence = null;
	}
	
	// 显示情景对应的情景图，并加载
	public void  loadScene(EngSence scene){		
		
        touchedSentence = null;	
        // play() checks the position against this scene's end, so it is set here, not only while playing.
        currentScene = scene;
    	// Audio is paused before the picture loads; with autoPlay false, message 1001 for any
    	// scene but 0 leaves it paused and boxes the first sentence.
    	if(player != null){
			player.pause();
			autoPlay = false;
		}
        int newWidth = Integer.valueOf(scene.getImgWidth());
        int newHeight = Integer.valueOf(scene.getImgHeight());
		ImageLoadingListener listener = new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				showLoading("加载场景中...");
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ToastUtil.show(getContext(), "场景加载失败");
				hideLoading();
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The bitmap goes to the main-looper handler, whose case 1001 stores it and moves
				// the audio to this scene's start.
				Message message = handler.obtainMessage(1001);
				message.obj = loadedImage;
				handler.sendMessage(message);
				hideLoading();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};
		// The listener receives the bitmap instead of the loader setting it into this ImageView;
		// onDraw paints frameBitmap itself with its own scaling.
		ImageLoader.getInstance().loadImage(scene.getImgUrl(), listener);
	}
	
	public void showLoading(String msg) {
		try {
			// One dialog is created lazily and reused for every later load.
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(getContext());
			}
			loadingDialog.setMessage(msg);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setupPlayer(String mediaUrl, String lrcUrl, final ArrayList<EngSence> engSences){
		this.sences = engSences;
		this.mediaUrl = mediaUrl;
		this.lrcUrl = lrcUrl;
		LogUtil.debug("engSences =", engSences.toString());
		// An empty list is rejected because scene 0 is loaded at the end of this method and every
		// callback indexes the list by sceneIndex.
		if(engSences==null||engSences.size()<=0){
			throw new RuntimeException("the engSences of MainSenceLayout is null or size is 0");
		}
		// Runs on the main looper so the bitmap, box and redraws are handled on the UI thread
		// whatever thread posts the message.
		handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1001: // 情景图加载完成
					frameBitmap = (Bitmap)msg.obj;
					postInvalidate();	
					if(player != null){
						// Every scene seeks to its start time, scene 0 too (on coming back to it).
						if(sceneIndex != 0){
							player.isPlaying();
							player.seekTo(engSences.get(sceneIndex).getStartTime());
	                		
							if(autoPlay){
								player.play();
							}else{
								player.pause();
								// Box of the first sentence in bitmap pixels, e.g. marginLeft 40
								// and width 200 give left 40, right 240; a scene with no sentences
								// throws here.
								EngSence.Sentence firstSentence = engSences.get(sceneIndex).getSentenceList().get(0);
								int left = Integer.valueOf(firstSentence.getMarginLeft());
								int top = Integer.valueOf(firstSentence.getMarginTop());
								int right = Integer.valueOf(firstSentence.getWidth())
										+ Integer.valueOf(firstSentence.getMarginLeft());
								int bottom = Integer.valueOf(firstSentence.getHeight())
										+ Integer.valueOf(firstSentence.getMarginTop());
                				highlightRect = new Rect(left, top, right, bottom);
                				postInvalidate();
							}
						}else{
							player.seekTo(engSences.get(sceneIndex).getStartTime());
							EngSence.Sentence firstSentence = engSences.get(sceneIndex).getSentenceList().get(0);
							int left = Integer.valueOf(firstSentence.getMarginLeft());
							int top = Integer.valueOf(firstSentence.getMarginTop());
							int right = Integer.valueOf(firstSentence.getWidth())
									+ Integer.valueOf(firstSentence.getMarginLeft());
							int bottom = Integer.valueOf(firstSentence.getHeight())
									+ Integer.valueOf(firstSentence.getMarginTop());
            				highlightRect = new Rect(left, top, right, bottom);
            				postInvalidate();
						}							
                	}
					break;
				// Message 1002 only asks for a redraw on the main thread.
				case 1002:
					invalidate();
					break;
				
				}
			}
		};
		// One player holds the whole lesson track; each scene is a start/end time range within it,
		// reached by seeking.
		player = new ExoMediaPlayer(getContext());
		player.prepare(Uri.parse(mediaUrl));
		player.setListener(new ExoMediaPlayer.PlayerListener() {
			@Override
			public void onStop(ExoMediaPlayer player) {
			}
			
			@Override
			public void onProgress(ExoMediaPlayer player, long progress) {
				// The scene is reread on every tick so the listener follows sceneIndex after
				// previousScene or nextScene.
				currentScene = engSences.get(sceneIndex);			
				// With a 100 margin, e.g. end time 30000 pauses at any progress of 29900 or more.
				if (currentScene.getEndTime() - 100 <= progress) { // 播放完了
					player.pause();
				}
				if (touchedSentence != null) {
					// The same 100 margin applies to a tapped sentence; touchedSentence stays set
					// after the pause, so the box stays on it until play() or loadScene clears it.
					if(progress > touchedSentence.getEndTime()-100){  //单句播放完了
						player.pause();
					}
					currentSentence = touchedSentence;
                	
					highlightRect = new Rect(Integer.valueOf(touchedSentence.getMarginLeft()), Integer.valueOf(touchedSentence.getMarginTop()),
							Integer.valueOf(touchedSentence.getWidth()) + Integer.valueOf(touchedSentence.getMarginLeft()),
							Integer.valueOf(touchedSentence.getHeight()) + Integer.valueOf(touchedSentence.getMarginTop()));
                	
					postInvalidate();                    	
				} else {
					if (currentScene == null) {
					} else{
						// 情景不等于上一句才重新设置句子
						if (currentSentence != null && currentSentence.
								getStartTime() <= progress && progress <= currentSentence.getEndTime()) {
						} else {
							// Searches for the sentence whose open interval holds progress; e.g.
							// sentences 0–4000 and 4000–9000 at progress 4000 match neither, so
							// the box stays where it was until the next tick.
							List<EngSence.Sentence> sentenceList = currentScene.getSentenceList();
							for (EngSence.Sentence sentence : sentenceList) {
								if (sentence.getStartTime() < progress && progress < sentence.getEndTime()) {
									currentSentence = sentence;
									highlightRect = new Rect(Integer.valueOf(sentence.getMarginLeft()), Integer.valueOf(sentence.getMarginTop()),
											Integer.valueOf(sentence.getWidth()) + Integer.valueOf(sentence.getMarginLeft()),
											Integer.valueOf(sentence.getHeight()) + Integer.valueOf(sentence.getMarginTop()));
									postInvalidate();
									
									System.out.println("mmm1---" + sentence.getTranslation());
									break;
								}
							}
						}
					}
				}
			}

			@Override
			public void onPause(ExoMediaPlayer player) {
			}
			
			@Override
			public void onError(ExoMediaPlayer player) {
			}
		});
		loadScene(engSences.get(sceneIndex));
	}

	/**
	 * False until setupPlayer has run; onDraw uses it to show the translation only while audio
	 * plays.
	 */
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Stepping back from index 0 clamps to 0 and shows a toast without reloading, so the audio
	 * stays paused.
	 */
	public void previousScene() {
		if(player != null){
			player.pause();
		}
		autoPlay = false;
		sceneIndex--;
		if(sceneIndex < 0){
			ToastUtil.show(getContext(), "已经是第一个场景了");
			sceneIndex = 0;
		}else{
			loadScene(sences.get(sceneIndex));
		}
	}

	public void nextScene() {
		// Without scene data (not come, or its request failed) there is no scene to step to.
		if(sences == null){
			return;
		}
		if(player != null){
			player.pause();
		}
		autoPlay = false;
		sceneIndex++;
		// Stepping past the last scene clamps to the last index and shows a toast without
		// reloading.
		if(sceneIndex >= sences.size()){
			ToastUtil.show(getContext(), "已经是最后一个场景了");
			sceneIndex = sences.size() - 1;
		}else{
			loadScene(sences.get(sceneIndex));
		}
	}

	public void release() {
		if(player != null){
			player.release();
		}
	}
	
	public void hideLoading(){
		if (loadingDialog != null) {
			loadingDialog.setCancelable(false);
			loadingDialog.dismissDelayed();
		}
	}
	
	public ArrayList<EngSence> getEngSences(){
		return sences;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		if(frameBitmap!=null){
			// E.g. a 1080-wide view over a 720-wide bitmap gives scale 1.5, so a box at 40..240 is
			// drawn at 60..360.
			scale = (float) viewWidth / (float) frameBitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			canvas.drawBitmap(frameBitmap, matrix, paint);
		}
		paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
		if (highlightRect != null) {
			int left = (int) (highlightRect.left * scale);
			int top = (int) (highlightRect.top * scale);
			int right = (int) (highlightRect.right * scale);
			int bottom = (int) (highlightRect.bottom * scale);
			canvas.drawRect(new Rect(left, top, right, bottom), paint);
			
			// The translation shows only while audio plays, since isPlaying is checked on each
			// draw.
			if (currentSentence != null &&
					!ResponseValidator.isEmpty(currentSentence.getTranslation()) && isPlaying()) {
				paint.setStrokeWidth(3);
				paint.setTextSize(40);
				paint.setTypeface(Typeface.MONOSPACE);
				paint.setTextAlign(Paint.Align.LEFT);
				Rect bounds = new Rect();
				paint.getTextBounds(currentSentence.getTranslation(), 0, currentSentence.getTranslation().length(), bounds);

				Paint boxPaint = new Paint();
				boxPaint.setColor(Color.rgb(80, 80, 80));
				boxPaint.setAlpha(156);
				boxPaint.setStyle(Paint.Style.FILL);

				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.WHITE);
				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setTextSize(40);
				
				String text = currentSentence.getTranslation();
				
				// Text wraps within the space from the box's left edge plus 15 padding to the
				// canvas's right edge.
				int textWidth = canvas.getWidth() - (int) (highlightRect.left * scale + 15);
				StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

				
				Paint.FontMetrics fm = paint.getFontMetrics();
				double lineHeight = Math.ceil(fm.descent - fm.ascent);
				int boxLeft = (int) (highlightRect.left * scale);
				int boxTop = (int) (highlightRect.bottom * scale + 30);
				// Box width comes from the unwrapped text width measured with paint, plus 30.
				int boxRight = (int) (highlightRect.left * scale + bounds.width() + 30);
				// Box height is 30 above the text, one ceil(descent - ascent) per layout line, 1
				// per extra line and 30 more; e.g. two lines of 47 give 30 + 94 + 1 + 30 = 155
				// below the outline's bottom.
				double boxBottom = (highlightRect.bottom * scale + 30) + lineHeight * staticLayout.getLineCount();
				int lineSpacing = 0;
				if (staticLayout.getLineCount() > 1) {
					lineSpacing = 1 * (staticLayout.getLineCount() - 1);
				}
				boxBottom += lineSpacing + 30;
				canvas.drawRect(new Rect(boxLeft, boxTop, boxRight, (int) boxBottom), boxPaint);
				// Text starts 15 right of the box's left edge and 15 below its top, matching the
				// 30 of padding in the box size.
				canvas.translate((int) (highlightRect.left * scale + 15), (int) (highlightRect.bottom * scale + 45));
				staticLayout.draw(canvas);
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the width is used, as the numerator of scale in onDraw.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			touchDownX = event.getX();
			touchDownY = event.getY();
			touchDownTime = System.currentTimeMillis();
		}
		// A tap is an up event within 10 px of the down point on both axes; drags fall through to
		// the default handling.
		if (sences != null && MotionEvent.ACTION_UP == event.getAction()&& Math.abs(event.getX() - touchDownX) < 10 && Math.abs(event.getY() - touchDownY) < 10) {
			List<EngSence.Sentence> sentenceList = sences.get(sceneIndex)
					.getSentenceList();
			for (EngSence.Sentence sentence : sentenceList) {
				// Bitmap coordinates are scaled into view space to compare with the touch; the
				// first sentence in list order whose box holds the point wins.
				int left = (int) (Integer.valueOf(sentence.getMarginLeft()) * scale);
				int top = (int) (Integer.valueOf(sentence.getMarginTop()) * scale);
				int right = (int) ((Integer.valueOf(sentence.getMarginLeft()) + Integer.valueOf(sentence.getWidth())) * scale);
				int bottom = (int) ((Integer.valueOf(sentence.getMarginTop()) + Integer.valueOf(sentence.getHeight())) * scale);
				if (left < event.getX() && event.getX() < right && top < event.getY()  && event.getY() < bottom) {
                    // The sentence plays from its start, and the progress listener pauses it near
                    // its end because touchedSentence is set next.
                    player.seekTo(sentence.getStartTime());
                    player.play();
                    autoPlay = false;
                    touchedSentence = sentence;
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Replaces the list without touching the player, sceneIndex or the picture on screen.
	 */
	public void setEngSences(ArrayList<EngSence> sences) {
		this.sences = sences;
	}
	
}
