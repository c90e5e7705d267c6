/*
 * Receives the decoder's callbacks for one PNG stream and keeps the result. The header callback
 * stores the header and creates a frame buffer of its size. If an animation-control callback
 * arrives, an ApngFrameRenderer is created and ready turns true. After that, frame-control and
 * frame callbacks go to the renderer instead of building a single BitmapDrawable. e() returns
 * whichever drawable matches the final state.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.apng;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.ellerton.japng.a.e;
import net.ellerton.japng.a.f;
import net.ellerton.japng.a.g;
import net.ellerton.japng.b.a_2;
import net.ellerton.japng.b.b_2;
import net.ellerton.japng.b.d;
import net.ellerton.japng.d_2;
import net.ellerton.japng.error.PngFeatureException;
import net.ellerton.japng.error.PngIntegrityException;

/**
 * Collects decoded PNG frames into a Drawable: a BitmapDrawable for a still image,
 * an AnimationDrawable once an animation control has been read.
 */
public class ApngDrawable extends g<Drawable> {

  final Context context;
  Drawable drawable = null;
  boolean ready = false;
  ApngFrameRenderer renderer = null;
  d header;
  net.ellerton.japng.a.a_2 frame;
  d_2 options;


  ApngDrawable(Context context) {
    this.context = context;
  }

  @Override
  public void a(d header, d_2 options) throws PngFeatureException, PngIntegrityException {
    // Must run before the animation-control callback, because the renderer is built from the
    // header and from i, which are set here.
    this.header = header;
    this.options = options;
    this.frame = new net.ellerton.japng.a.a_2(header.a, header.b);
    this.i = e.a(header, options, frame);
  }

  @Override
  public void a(net.ellerton.japng.a.a_2 image) {
    if(!ready)
    {
      //still image: no animation control was read
      drawable = new BitmapDrawable(context.getResources(), ApngUtils.frameToBitmap(image));
    }
  }

  @Override
  public void a(a_2 animationControl) {
    renderer = new ApngFrameRenderer(context.getResources(), header, i, animationControl);
    ready = true;
  }

  @Override
  public f a(b_2 frameControl) {
    // Returns null until an animation control has been read.
    if(ready && renderer != null){
      return renderer.prepareFrame(frameControl);
    }
    return null;
  }

  @Override
  public boolean b() {
    return true;
  }

  @Override
  public void b(net.ellerton.japng.a.a_2 frame) {
    if(ready){
      assert renderer != null;
      renderer.drawFrame(frame);
    }
  }

  @Override
  public boolean a() {
    // Stays true only while no animation control has been read.
    return !ready;
  }

  @Override
  public f c() {
    return i;
  }

  @Override
  public Drawable e() {
    return getCurrentDrawable();
  }

  public Drawable getCurrentDrawable(){
    // Each call builds a new AnimationDrawable from the frames collected so far.
    return ready ? renderer.toAnimationDrawable() : drawable;
  }

}
