/*
 * Composites animated PNG frames onto one canvas the size of the header. Each prepareFrame call
 * stores the frame control that the next drawFrame uses. drawFrame blits the decoded pixels at the
 * control's offset and saves a full copy of the canvas as a frame. It then clears the region or
 * restores it as the control's dispose value says. toAnimationDrawable turns the saved copies into
 * an AnimationDrawable.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.apng;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.s10.camera.for_.galaxy.s10.framework.R;

import java.util.ArrayList;
import java.util.List;

import net.ellerton.japng.a.f;
import net.ellerton.japng.b.a_2;
import net.ellerton.japng.b.b_2;
import net.ellerton.japng.b.d;

public class ApngFrameRenderer {
  /**
   * Static cache shared by every renderer; it is loaded from resources the first time it is
   * needed.
   */
  static Bitmap transparentBitmap;

  public static class ApngFrame {
    public final b_2 frame;
    public final Drawable drawable;

    public ApngFrame(b_2 frame, Drawable drawable) {
      this.frame = frame;
      this.drawable = drawable;
    }
  }


  private Resources resources;

  private Canvas canvas;
  private Bitmap canvasBitmap;
  private Paint framePaint;

  private final Paint clearPaint;
  private b_2 frame;

  private f decoder;
  private d header;
  private List<ApngFrame> frames;
  private a_2 animControl;

  /**
   * Multiplier applied to every frame duration.
   */
  private int durationScale = 1;


  public ApngFrameRenderer(Resources resources, d header, f decoder, a_2 animControl) {
    this.resources = resources;
    this.header = header;
    this.decoder = decoder;
    this.animControl = animControl;


    final Bitmap clearBitmap = loadTransparentBitmap(resources);
    // The transparent resource is scaled to header width by height, giving a blank canvas to
    // composite on.
    this.canvasBitmap = Bitmap.createScaledBitmap(clearBitmap, header.a, header.b, false);
    this.canvas = new Canvas(canvasBitmap);

    this.frames = new ArrayList<ApngFrame>(animControl.a);

    this.framePaint = new Paint();
    // SRC mode replaces destination pixels, alpha included, instead of blending over them.
    framePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));


    this.clearPaint = new Paint();
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  public static Bitmap loadTransparentBitmap(Resources resources) {
    if (transparentBitmap == null) {
      transparentBitmap = BitmapFactory.decodeResource(resources, R.drawable.apngtransparent);
    }

    return transparentBitmap;
  }

  public AnimationDrawable toAnimationDrawable() {
    // When oneShot is true, the frame list is appended animControl.b times; otherwise it is added
    // once and the drawable loops. Example: 3 frames with b = 2 and one-shot give 6 entries.
    final boolean oneShot = !animControl.a();
    final int repeats = oneShot ? animControl.b : 1;

    AnimationDrawable animationDrawable = new AnimationDrawable();
    animationDrawable.setOneShot(oneShot);
    for (int i = 0; i < repeats; i++) {
      for (ApngFrame frame : frames) {
        animationDrawable.addFrame(frame.drawable, frame.frame.a() * durationScale);
      }
    }

    return animationDrawable;

  }

  /**
   * Must be called before each drawFrame, which reads this.frame and sets it back to null.
   */
  public f prepareFrame(b_2 frame) {
    this.frame = frame;


    return decoder.a(header.a(this.frame));

  }

  public void drawFrame(net.ellerton.japng.a.a_2 frame) {
    Bitmap bitmap = ApngUtils.frameToBitmap(frame);
    boolean fullDraw = this.frame.c == this.header.b && this.frame.b == this.header.a;

    // For dispose value 2, the region about to be overdrawn is copied first so it can be put back
    // afterwards.
    Bitmap toRestore = 2 == this.frame.h
                    ? Bitmap.createBitmap(canvasBitmap, this.frame.d, this.frame.e, this.frame.b, this.frame.c)
                    : null;

    // Blend value 0 overwrites with SRC; anything else uses a null paint, so the bitmap is drawn
    // with default alpha blending.
    Paint paint  = this.frame.i == 0
                  ? framePaint
                  : null;


    canvas.drawBitmap(bitmap, this.frame.d, this.frame.e, paint);



    // Every frame keeps its own full-size ARGB copy, so memory grows with frame count; for
    // example, 10 frames of 100 by 100 hold 400,000 bytes of pixels.
    Bitmap canvasCopyMutable = canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
    BitmapDrawable frameDrawable = new BitmapDrawable(resources, canvasCopyMutable);
    frames.add(new ApngFrame(this.frame, frameDrawable));


    // dispose op of the frame: 1 clears its area, 2 restores the previous content
    switch (this.frame.h) {
      case 0:

        break;
      case 2:
        if (toRestore != null) {
          Paint replace = framePaint;
          // Drawn with SRC so the saved pixels replace the frame exactly, including transparent
          // ones.
          canvas.drawBitmap(toRestore, this.frame.d, this.frame.e, replace);
          toRestore.recycle();
        } else {
          System.out.println("  Huh, no previous?");
        }
        break;
      case 1:
        //clear dismission bounds with transparent pixels
        Paint porter = clearPaint;
        Rect toClear = new Rect(this.frame.d, this.frame.e, this.frame.d + this.frame.b, this.frame.e + this.frame.c);
        canvas.drawRect(toClear, porter);
        break;
    }


    //done with the current frame control
    this.frame = null;

  }


}
