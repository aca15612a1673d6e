/*
 * Draws a ring chart that splits a total amount into three shares read from a JSON response:
 * setup, service and returned. Android measures a view before drawing it, so onMeasure does the
 * setup: it builds the paints, takes the centre and radius from the width and height passed to the
 * four-argument constructor, and turns the amounts into start and sweep angles that begin at -90
 * degrees, the top of the circle. onDraw then draws the three sectors in that order and covers the
 * middle with a white disc. It writes a percentage label inside each nonzero sector, or a
 * no-amount message when there is nothing to show.
 */
package rtsf.root.com.rtmaster.roundview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;

@SuppressLint("AppCompatCustomView")
public class duizhang_all_imageView extends View {
    int radius;
    /**
     * Start angles and sweep angles of the three sectors, in degrees measured clockwise from the 3
     * o'clock direction, as Canvas.drawArc uses them.
     */
    float firstcode,secondcode,thridcode,Installcode,Updatecode,Returncode;
    Paint Installpaint,Updatepaint,Returnpaint, Textpaint;
     Paint paint;
    /**
     * Amounts parsed from the JSON; all is the total that each share is divided by.
     */
    double all,Install,Update,Return;
    /**
     * Circle centre, set to half of the width and height given to the constructor.
     */
    int x,y;
    /**
     * Only the four-argument constructor sets these; the other constructors leave them at 0, which
     * gives a zero radius.
     */
    int width,height;
    Context context;
    JSONObject jsonObject;
    public duizhang_all_imageView(Context context){

        super(context);
          this.context=context;
    }
    /**
     * This is the only constructor that supplies a size and data; h and w are used directly as
     * pixel drawing coordinates and are not compared with the measured size.
     */
    public duizhang_all_imageView(Context context,int h,int w,JSONObject jsonObject){
            super(context);
            this.context=context;
        this.height=h;
        this.width=w;
        this.jsonObject=jsonObject;

    }
    public duizhang_all_imageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }
    public duizhang_all_imageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The paints are created here rather than in a constructor, so they exist only after the
        // first measure pass and are rebuilt on every later one.
        Installpaint=new Paint();
        Installpaint.setAntiAlias(true);
        Installpaint.setColor(getResources().getColor(R.color.install));
        Installpaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Updatepaint=new Paint();
        Updatepaint.setAntiAlias(true);
        Updatepaint.setColor(getResources().getColor(R.color.update));
        Updatepaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Returnpaint=new Paint();
        Returnpaint.setColor(getResources().getColor(R.color.reback));
        Returnpaint.setAntiAlias(true);
        Returnpaint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Textpaint=new Paint();
        Textpaint.setAntiAlias(true);
        Textpaint.setColor(Color.WHITE);
        Textpaint.setStyle(Paint.Style.FILL);
        Textpaint.setTextAlign(Paint.Align.CENTER);
        Textpaint.setTextSize(30);
        x = width/2;
        y = height/2;
        // The radius is the smaller half-dimension, so the circle fits the view; for example,
        // w=600 and h=400 give x=300, y=200 and radius=200.
        radius =x>y?y:x;
        try {
            // Amounts are parsed only when status is 1; otherwise every amount stays 0 and onDraw
            // shows the no-amount message. A missing key throws a JSONException, which is printed,
            // and the assignments after it are skipped.
            if(Integer.parseInt(jsonObject.getString("status"))==1) {
                JSONObject jsData=jsonObject.getJSONObject("data");
                JSONObject jsInstall = jsData.getJSONObject("setup");
                JSONObject jsUpdate = jsData.getJSONObject("service");
                JSONObject jsReturn = jsData.getJSONObject("returned");
                all= Double.parseDouble(jsData.getString("totalAmount"));
                Install=Double.parseDouble(jsInstall.getString("countAmount"));
                Update=Double.parseDouble(jsUpdate.getString("countAmount"));
                Return=Double.parseDouble(jsReturn.getString("countAmount"));

                // Each share becomes a sweep of share/total*360 degrees. With a total of 100 and
                // amounts of 50, 30 and 20, the sweeps are 180, 108 and 72. A total of 0 gives NaN
                // or infinity here rather than an exception, because this is floating-point
                // division.
                Installcode= (float) ((Install/all)*360);
                Updatecode= (float) ((Update/all)*360);
                Returncode= (float) ((Return/all)*360);
                // The sectors are laid end to end from the top; with the sweeps above, they start
                // at -90, 90 and 198.
                firstcode=-90;
                secondcode=firstcode+Installcode;
                thridcode=secondcode+Updatecode;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("okmnjiuuhbygv", "onDraw:  x " + x);
        Log.i("okmnjiuuhbygv", "onDraw:  y " + y);
        Log.i("okmnjiuuhbygv", "onDraw:  r " + radius);
            // Base disc in the setup colour; it shows through wherever the three sectors leave a
            // gap.
            canvas.drawCircle(x, y, radius, Installpaint);

        RectF rectF =null;
         // Square bounds of the circle. When the view is wider than tall, the square is centred
         // horizontally from the top edge. Otherwise it is centred vertically using getHeight();
         // for example, radius 200 on a view 600 pixels high gives a top of 100 and a bottom of
         // 500.
         if(x>y) {
             rectF = new RectF(x - radius, 0, radius + x, radius * 2);
         }else{
             rectF=new RectF(0,getHeight()/2-radius,radius*2,getHeight()-(getHeight()/2-radius));
         }

            // Passing useCenter as true makes each arc a filled wedge that reaches the centre.
            canvas.drawArc(rectF,firstcode,Installcode,true,Installpaint);

            canvas.drawArc(rectF,secondcode,Updatecode,true,Updatepaint);

            canvas.drawArc(rectF,thridcode,Returncode,true,Returnpaint);

            // A white disc drawn over the middle turns the pie into a ring whose hole is 0.4 of the
            // radius, inside the labels at 0.6.
            canvas.drawCircle(x,y,radius*0.4f,paint);
        // Label anchor, reset for each sector. Textpaint is centre-aligned, so each label is
        // centred on fx, with fy as the text baseline.
        float fx=0;
        float fy=0;
        //安装
        if(!Float.isNaN(Installcode) && Installcode!=0) {
            // The label sits at the sector's mid-angle, 0.6 radius out from the circle centre (x,y).
            float installDegree = firstcode + Installcode / 2;
            fx = 0;
            fy = 0;
            // These branches place the label at the sector's mid-angle, using the Canvas y axis,
            // which points down. For a negative angle, taking abs and subtracting the sine gives
            // the same point as the plain formula. A sweep of 180 from -90 gives a mid-angle of 0,
            // so the last branch puts the label at (x+0.6r, y).
            if (installDegree < 0) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(Math.abs(installDegree))));
                fy = (float) (y - radius * 0.6 * Math.sin(Math.toRadians(Math.abs(installDegree))));
            } else if (0 < installDegree && installDegree <= 90) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(installDegree)));
                fy = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(installDegree)));
            } else if (90 < installDegree && installDegree <= 180) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(installDegree)));
                fy = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(installDegree)));
            } else if (installDegree == 0) {
                fx = (float) (x + (radius * 0.6));
                fy = y;
            }
            // The percentage is share/total*100, rounded to the nearest int with halves going to
            // even; for example, 50 of 100 gives 50%.
            canvas.drawText(String.valueOf((int)Math.rint((Install / all) * 100) + "%安装单"), fx, fy, Textpaint);
        }
        //维修
        if(!Float.isNaN(Updatecode) && Updatecode!=0) {
            // Mid-angle of the second sector: a start of 90 plus half of a 108 sweep is 144. The
            // 90–180 branch then gives about (x-97, y+71) at radius 200.
            float updateDegree = secondcode + Updatecode / 2;
            fx = 0;
            fy = 0;
            if (updateDegree < 0) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(Math.abs(updateDegree))));
                fy = (float) (y - radius * 0.6 * Math.sin(Math.toRadians(Math.abs(updateDegree))));
            } else if (0 < updateDegree && updateDegree <= 90) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(updateDegree)));
                fy = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(updateDegree)));
            } else if (90 < updateDegree && updateDegree <= 180) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(updateDegree)));
                fy = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(updateDegree)));
            } else if (180 < updateDegree && updateDegree <= 270) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(updateDegree)));
                fy = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(updateDegree)));
            } else if (updateDegree == 0) {
                fx = (float) (x + (radius * 0.6));
                fy = y;
            }

            canvas.drawText(String.valueOf((int)Math.rint((Update / all) * 100) + "%维修单"), fx, fy, Textpaint);
        }
        //退货
        if(!Float.isNaN(Returncode) && Returncode!=0) {
            // Mid-angle of the third sector: 198 + 72/2 = 234, which takes the 180–270 branch.
            float returnDegree = thridcode + Returncode / 2;
            fx = 0;
            fy = 0;
            if (returnDegree < 0) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(returnDegree)));
                fy = (float) (y - radius * 0.6 * Math.sin(Math.toRadians(returnDegree)));
            } else if (0 < returnDegree && returnDegree <= 90) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(returnDegree)));
                fy = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(returnDegree)));
            } else if (90 < returnDegree && returnDegree <= 180) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(returnDegree)));
                fy = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(returnDegree)));
            } else if (180 < returnDegree && returnDegree <= 270) {
                fx = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(returnDegree)));
                fy = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(returnDegree)));
            } else if (returnDegree == 0) {
                fx = (float) (x + (radius * 0.6));
                fy = y;
            }
            // This label is 100 minus the rounded sum of the setup percentage and the already
            // rounded service percentage, so the three labels add up to 100. For example, 33.3%
            // and 33.3% give rint(33.3+33)=66, and the label reads 34%.
            canvas.drawText(String.valueOf(100-(int)Math.rint((Install / all) * 100+(int)Math.rint((Update / all) * 100))+ "%退货单"), fx, fy, Textpaint);
        }
        // When every amount is 0, the whole circle is repainted in the setup colour, covering the
        // ring, and the message is centred with its baseline on the centre.
        if(all==0&&Update==0&&Return==0&&Install==0){
            canvas.drawCircle(x, y, radius, Installpaint);
            canvas.drawText("暂无金额", x, y, Textpaint);
        }
        // Returncode is NaN when the returned amount and the total are both 0; that also repaints
        // the circle and shows the message.
        if(Float.isNaN(Returncode)&&Float.isNaN(Returncode)&&Float.isNaN(Returncode)){
            canvas.drawCircle(x, y, radius, Installpaint);
            canvas.drawText("暂无金额", x, y, Textpaint);
        }
    }
}
