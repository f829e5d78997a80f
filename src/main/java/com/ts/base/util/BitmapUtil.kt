/*
 * Gathers stateless bitmap and drawable helpers: grayscale and alpha redraws onto new bitmaps,
 * scaling by width or height that funnels into one scaling method with an out-of-memory retry,
 * loading from assets, saving as JPEG or PNG, snapshotting a view, RenderScript blur, and building
 * gradient, flat and rounded overlay drawables from a color string. No method here recycles the
 * bitmap it is given. Failures are mostly printed and turned into a null result, an unchanged
 * input or a skipped save.
 */
package com.ts.base.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import com.ts.base.R
import com.ts.base.TsContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object BitmapUtil {
    /**
     * bitmap转为灰度图片
     * @param bmSrc
     * @return
     */
    fun bitmap2Gray(bmSrc: Bitmap): Bitmap {

        // 创建灰度图片
        val bmpGrayscale = Bitmap.createBitmap(bmSrc.width, bmSrc.height, Bitmap.Config.RGB_565)
        val c = Canvas(bmpGrayscale)
        // RGB_565 keeps no alpha, so this white fill is what transparent source pixels turn into.
        c.drawColor(Color.WHITE)
        val paint = Paint()
        val cm = ColorMatrix()
        // Saturation 0 maps every color to the gray of equal luminance.
        cm.setSaturation(0f)
        val f = ColorMatrixColorFilter(cm)
        paint.colorFilter = f
        c.drawBitmap(bmSrc, 0f, 0f, paint)

        return bmpGrayscale
    }

    /**
     * 调整bitmap透明度
     * @param bitmap
     * @param alpha
     * @return
     */
    fun setAlpha(bitmap: Bitmap, alpha: Int): Bitmap? {
        val mBitmap: Bitmap
        try {
            mBitmap = Bitmap.createBitmap(bitmap.width,
                bitmap.height, Bitmap.Config.ARGB_4444)
            val mCanvas = Canvas(mBitmap)
            // The source is drawn with the paint alpha over an opaque white fill, so lowering
            // alpha blends the image toward white; for example, alpha 128 gives roughly
            // half-strength colors over white.
            mCanvas.drawColor(Color.WHITE)
            val mPaint = Paint()
            mPaint.alpha = alpha
            mCanvas.drawBitmap(bitmap, 0f, 0f, mPaint)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return mBitmap
    }


    /**
     * 按照宽度进行bitmap缩放处理
     * @param src
     * @param destWidth
     * @return
     */
    fun createScaledBitmap(src: Bitmap, destWidth: Int): Bitmap? {
        val w = src.width
        val h = src.height
        // One factor scales both sides, so the aspect ratio holds; for example, 200x100 with
        // destWidth 50 gives p 0.25 and 50x25, with each side truncated by toInt.
        val p = 1.0f * destWidth / w
        return createScaledBitmap(src, (w * p).toInt(), (h * p).toInt(), true)
    }

    /**
     * 按照高度缩放bitmap
     * @param src
     * @param destHeight
     * @return
     */
    fun createScaledBitmapByHeight(src: Bitmap, destHeight: Int): Bitmap? {
        val w = src.width
        val h = src.height
        // This is the height-driven version of the same scaling: 200x100 with destHeight 50 gives
        // p 0.5 and 100x50.
        val p = 1.0f * destHeight / h
        return createScaledBitmap(src, (w * p).toInt(), (h * p).toInt(), true)
    }

    fun createScaledBitmap(src: Bitmap?, dstWidth: Int, dstHeight: Int, filter: Boolean): Bitmap? {
        // Null or recycled input returns null before any allocation is tried.
        if (src == null || src.isRecycled) {
            return null
        }
        try {
            return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter)
        } catch (e: OutOfMemoryError) {
            // After one OutOfMemoryError the heap is collected and finalizers run before a single
            // retry; a second OutOfMemoryError is not caught and reaches the caller.
            System.gc()
            Runtime.getRuntime().runFinalization()
            System.gc()
            return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter)
        }

    }

    /**
     * 从assets中加载bitmap
     * @param context
     * @param fileName
     * @return
     */
    fun createFromAssets(context: Context, fileName: String?): Bitmap? {
        var bitmap: Bitmap? = null
        var `is`: InputStream? = null
        try {
            val manager = context.assets
            // A null fileName throws NullPointerException here, which the IOException catch does
            // not handle.
            `is` = manager.open(fileName!!)
            // A missing asset gives IOException, and data BitmapFactory cannot decode gives null;
            // in both cases the method returns null.
            bitmap = BitmapFactory.decodeStream(`is`)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            IOUtil.close(`is`)
        }
        return bitmap
    }

    /**
     * 存储bitmap为sd卡中的file
     * @param bitmap
     * @param file
     */
    fun saveBitmapForJPG(bitmap: Bitmap?, file: File?) {
        if (bitmap == null) {
            return
        }
        var out: FileOutputStream? = null
        try {
            // Unlike saveBitmapForPNG, parent folders are not created, so a missing directory
            // throws here and the save is skipped after printing.
            out = FileOutputStream(file)
            // The boolean result of compress is not checked, so callers cannot tell whether the
            // write succeeded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IOUtil.close(out)
        }
    }

    fun saveBitmapForPNG(bitmap: Bitmap?, file: File?) {
        if (bitmap == null) {
            return
        }
        var out: FileOutputStream? = null
        try {
            // Parent folders are created first so a new path can be opened; with a null file,
            // FileOutputStream throws and the catch skips the save.
            file?.parentFile?.mkdirs()
            out = FileOutputStream(file)
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IOUtil.close(out)
        }
    }


    /*****************************模糊处理效果*******************************/

    fun getViewDrawingCache(view: View): Bitmap? {
        //打开图形缓存
        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        view.buildDrawingCache()
        val drawingCache = view.drawingCache
        // Taken before destroyDrawingCache below releases the cache bitmap. A view not laid out,
        // or too large for the cache, has none and gives null.
        val bitmap = drawingCache?.let { Bitmap.createBitmap(it) }
        //关闭视图的缓存图像，并且释放缓存图像的内存。
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * 渲染模糊处理
     * @param context
     * @param bitmap
     * @return
     */
    fun blurBitmap(context: Context?, bitmap: Bitmap): Bitmap {
        var initBitmap = bitmap
        var rs: RenderScript? = null
        try {
            // The output is ARGB_8888 to match the four 8-bit channels of the U8_4 element the
            // script is created with.
            val outBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            rs = RenderScript.create(context)
            val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val allIn = Allocation.createFromBitmap(rs, bitmap)
            val allOut = Allocation.createFromBitmap(rs, outBitmap)
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blurScript.setRadius(25f)
            blurScript.setInput(allIn)
            blurScript.forEach(allOut)

            // forEach writes into the allocation, and copyTo moves those pixels back into
            // outBitmap's memory.
            allOut.copyTo(outBitmap)
            initBitmap = outBitmap
        } catch (e: Throwable) {
            // Any Throwable, such as a RenderScript setup or allocation failure, leaves initBitmap
            // as the unblurred input.
            e.printStackTrace()
        } finally {
            // The RenderScript context is released on both the success and the failure path.
            rs?.destroy()
        }

        return initBitmap
    }

    /****
     * 单向的渐变颜色
     */
    fun getGradientDrawable(color: String, middleAlpha: Int = 190): Drawable {
        // Three stops run from bottom to top: the parsed color as given, then the same RGB at
        // middleAlpha, then fully transparent; for example, "#FF0000" with the default 190 gives
        // 0xFFFF0000, 0xBEFF0000 and 0x00FF0000.
        val colors = IntArray(3)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
        // same holds in the two methods below.
        val startColor = Color.parseColor(color)
        colors[0] = startColor
        colors[1] = Color.argb(middleAlpha, Color.red(startColor), Color.green(startColor), Color.blue(startColor))
        colors[2] = Color.argb(0, Color.red(startColor), Color.green(startColor), Color.blue(startColor))
        return GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)
    }

    /**
     * 单色半透明蒙层
     */
    fun getLightDrawable(color: String, alpha: Int = 128): Drawable {
        val startColor = Color.parseColor(color)
        // The string's own alpha is dropped and replaced; for example, "#000000" with the default
        // 128 gives 0x80000000, which is black at about half opacity.
        val color1 = Color.argb(alpha, Color.red(startColor), Color.green(startColor), Color.blue(startColor))
        return ColorDrawable(color1)
    }

    fun getLightDrawableWithCorners(color: String, alpha: Int = 128): Drawable {
        val startColor = Color.parseColor(color)
        val color1 = Color.argb(alpha, Color.red(startColor), Color.green(startColor), Color.blue(startColor))


        /*************************************这8个参数分别是该图形四个角的半径，呈顺时针**********************************/
        val radius = TsContext.context!!.resources.getDimension(R.dimen.s6)
        // Each corner gets the same x and y radius, so every corner is a circular arc.
        val outterRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        val insetF = RectF(0f, 0f, 0f, 0f)
        val innerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        val shape = RoundRectShape(outterRadii, insetF, innerRadii)
        val drawable = ShapeDrawable(shape)
        // The color with its replaced alpha fills the shape, giving the same translucency as
        // getLightDrawable.
        drawable.paint.color = color1
        drawable.paint.style = Paint.Style.FILL

        return drawable
    }

}
