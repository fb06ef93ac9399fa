/*
 * Sets up two method channels, saves PNG images to the gallery, launches APK installs, and keeps a
 * snapshot of its rendering surface across pause and resume. On pause it copies the first
 * SurfaceView into a bitmap. copyCounter tags each copy and each delayed task, and releasePreview
 * removes the preview and frees its bitmap. Resume and stop share foreground timing through static
 * VariantHolder fields guarded by its lock. Stop hands the measured session to a single-thread
 * executor.
 */
package com.norlator.pixel_bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AnimationTask;
import unnamed.AppHelpers;
import unnamed.BaseActivity;
import unnamed.CacheStore;
import unnamed.Closeables;
import unnamed.ContextServiceSupplier;
import unnamed.CopyListener;
import unnamed.DelayedRedraw;
import unnamed.KeyEventMethodHandler;
import unnamed.Lazy;
import unnamed.Logger;
import unnamed.Objects2;
import unnamed.SessionFinalizer;
import unnamed.TaskQueue;
import unnamed.TaskRunner;
import unnamed.TaskWrapper;
import unnamed.VariantHolder;

public final class MainActivity extends BaseActivity {
  public static final String APP_CHANNEL = "com.norlator.pixel_bean/app";
  public static final String MODEL_CHANNEL = "com.norlator.pixel_bean/model";

  /**
   * Both executors are single-threaded, so tasks on each one run one at a time in submission
   * order.
   */
  public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

  public static final ExecutorService sessionExecutor = Executors.newSingleThreadExecutor();

  /**
   * PixelCopy delivers its result on this main-thread handler.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public final TaskRunner pendingTask = new TaskRunner(3, this);

  public final Lazy lazyServiceProvider;
  public final Lazy lazyDataProvider;
  public CacheStore channel;
  public boolean animatePreview;
  public boolean resumed;
  /**
   * Bumped on each surface copy and by releasePreview(false), so work started with an older value
   * sees a mismatch.
   */
  public int copyCounter;
  public ImageView previewView;

  public MainActivity() {
    lazyServiceProvider = new Lazy(new ContextServiceSupplier(this, 0));
    lazyDataProvider = new Lazy(new ContextServiceSupplier(this, 1));
  }

  /**
   * Depth-first search that returns the first SurfaceView in child order, or null when the tree
   * has none.
   */
  public static SurfaceView findSurfaceView(View view) {
    if (view instanceof SurfaceView) {
      return (SurfaceView) view;
    }
    if (!(view instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) view;
    int count = group.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = group.getChildAt(i);
      child.getClass();
      SurfaceView found = findSurfaceView(child);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  public final void installApk(File file) {
    // The authority is the package name plus .fileprovider. It must match a provider declared for
    // this app, or getUriForFile throws.
    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    // The installer needs the grant to read the content URI.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(intent);
  }

  /**
   * copyCounter is incremented only when keepCounter is false. Samples captured earlier then no
   * longer equal the current value.
   */
  public final void releasePreview(boolean keepCounter) {
    if (!keepCounter) {
      copyCounter++;
    }
    ImageView view = previewView;
    if (view == null) {
      return;
    }
    // The field is cleared before detaching, so a second call returns early and never recycles the
    // same bitmap twice.
    previewView = null;
    ViewParent parent = view.getParent();
    ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
    if (group != null) {
      group.removeView(view);
    }
    Drawable drawable = view.getDrawable();
    BitmapDrawable bd = drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null;
    Bitmap bitmap = bd != null ? bd.getBitmap() : null;
    // The drawable is detached before recycling, so the view no longer references the recycled
    // bitmap.
    view.setImageDrawable(null);
    if (bitmap != null) {
      bitmap.recycle();
    }
  }

  public final String saveImage(byte[] data, String fileName) throws IOException {
    ContentValues values;
    // On API 29 and later, the image goes through MediaStore into Pictures/NorlaTor. Older
    // versions write to the app-specific external pictures directory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      values = new ContentValues();
      values.put("_display_name", fileName);
      values.put("mime_type", "image/png");
      values.put("relative_path", Environment.DIRECTORY_PICTURES + "/NorlaTor");
      // is_pending set to 1 keeps the entry hidden from other apps until the bytes are written. It
      // is reset to 0 below.
      values.put("is_pending", Integer.valueOf(1));
      ContentResolver resolver = getApplicationContext().getContentResolver();
      Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      // A failed insert logs and returns null instead of throwing, so callers must handle a null
      // result.
      if (uri == null) {
        Logger.logFailure("无法写入相册");
        return null;
      }
      OutputStream os = resolver.openOutputStream(uri);
      try {
        if (os == null) {
          throw new IllegalStateException("无法写入相册");
        }
        os.write(data);
      } catch (Throwable e) {
        try {
          throw e;
        } finally {
          Closeables.closeFinally(os, e);
        }
      }
      os.close();
      values.clear();
      values.put("is_pending", Integer.valueOf(0));
      resolver.update(uri, values, null, null);
      return "相册 / NorlaTor / ".concat(fileName);
    }
    File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    File dir = new File(picturesDir, "NorlaTor");
    // The mkdirs result is not checked. If the directory cannot be made, the FileOutputStream
    // constructor throws FileNotFoundException.
    dir.mkdirs();

    File file = new File(dir, fileName);
    FileOutputStream fos = new FileOutputStream(file);
    try {
      fos.write(data);
    } catch (Throwable e) {
      try {
        throw e;
      } finally {
        Closeables.closeFinally(fos, e);
      }
    }
    fos.close();
    String absolutePath = file.getAbsolutePath();
    absolutePath.getClass();
    return absolutePath;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // "openPendingUpdate" and "selected" go out on the app channel.
    CacheStore app = new CacheStore(messenger, APP_CHANNEL);
    app.setCallHandler(new KeyEventMethodHandler(0, this));
    channel = app;
    // Publishing the store statically lets BuildColorNotificationReceiver dispatch selection
    // changes without this activity instance.
    AppHelpers.cachedStore = app;
    // The model channel handler is backed by a TaskQueue bound to ioExecutor.
    new CacheStore(messenger, MODEL_CHANNEL).setCallHandler(new KeyEventMethodHandler(1, new TaskQueue(getApplicationContext(), ioExecutor)));
  }

  @Override
  public final void onDestroy() {
    // Passing false bumps copyCounter, so pending copies and delayed tasks no longer match the
    // current value.
    releasePreview(false);
    super.onDestroy();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    intent.getClass();
    super.onNewIntent(intent);
    if (Objects2.equal(intent.getAction(), "com.norlator.pixel_bean.OPEN_PENDING_UPDATE")) {
      CacheStore cacheStore = channel;
      if (cacheStore != null) {
        cacheStore.dispatch("openPendingUpdate", null, null);
      }
    }
  }

  @Override
  public final void onPause() {
    resumed = false;
    View decorView = getWindow().getDecorView();
    decorView.getClass();
    // Copy the current surface contents into a bitmap before pausing
    SurfaceView surface = findSurfaceView(decorView);
    if (surface != null) {
      int width = surface.getWidth();
      int height = surface.getHeight();
      // A zero-sized or invalid surface cannot be copied, so pause proceeds without a snapshot.
      if (width > 0 && height > 0 && surface.getHolder().getSurface().isValid()) {
        Bitmap bitmap = null;
        try {
          bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
          super.onPause();
          return;
        }
        bitmap.getClass();
        // The incremented counter is handed to the listener with the bitmap. For example, counter
        // 4 becomes 5 and the listener carries 5.
        int sample = ++copyCounter;
        try {
          PixelCopy.request(surface, bitmap, new CopyListener(sample, this, bitmap), mainHandler);
        } catch (IllegalArgumentException e) {
          // PixelCopy.request throws IllegalArgumentException for an unusable surface, so the
          // unused bitmap is recycled at once.
          bitmap.recycle();
        }
      }
    }
    super.onPause();
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    permissions.getClass();
    grantResults.getClass();
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Context applicationContext = getApplicationContext();
    applicationContext.getClass();
    // The build notification is rebuilt after every permission result.
    AppHelpers.updateBuildNotification(applicationContext);
  }

  @Override
  public final void onResume() {
    super.onResume();
    resumed = true;
    View preview = previewView;
    if (preview != null) {

      if (animatePreview && preview != null) {
        int capturedSample = copyCounter;
        preview.postOnAnimation(new AnimationTask(preview, capturedSample, this, 1));
      }
      // Both delayed posts, at 2 and 4 seconds, receive the same counter value read here.
      int sample = copyCounter;
      getWindow().getDecorView().postDelayed(new DelayedRedraw(sample, this, 1), 2000L);
      getWindow().getDecorView().postDelayed(new DelayedRedraw(sample, this, 2), 4000L);
    }

    Context applicationContext = getApplicationContext();
    applicationContext.getClass();
    applicationContext.getApplicationContext().getSharedPreferences("icon_mood", Context.MODE_PRIVATE);

    long now = System.currentTimeMillis();
    // Only the first resume since the last stop records a start time. Later resumes keep it.
    synchronized (VariantHolder.lock) {
      VariantHolder.inForeground = true;
      if (VariantHolder.cachedTimestamp == null) {
        VariantHolder.cachedTimestamp = Long.valueOf(now);
      }
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    long now = System.currentTimeMillis();
    Context appCtx = Objects.requireNonNull(getApplicationContext());
    VariantHolder helper = new VariantHolder(appCtx, 0);
    Long startTime;
    // Reading and clearing the timestamp under the lock pairs it with the matching resume.
    // startTime is null if no resume set it.
    synchronized (VariantHolder.lock) {
      VariantHolder.inForeground = false;
      startTime = VariantHolder.cachedTimestamp;
      VariantHolder.cachedTimestamp = null;
    }

    SessionFinalizer finalizer = new SessionFinalizer(helper, startTime, now, this);
    try {
      // A rejected submission is only logged, so onStop never fails because of it.
      sessionExecutor.execute(new TaskWrapper(4, finalizer));
    } catch (RuntimeException e) {
      Log.w("MainActivity", "session_finalize_failed");
    }
  }
}
