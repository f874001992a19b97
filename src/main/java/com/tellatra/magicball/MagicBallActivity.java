/*
 * Builds a plugin screen in code: a ball image, a text button and a sound toggle, sized from the
 * display and laid out around a one-pixel centre marker. A ball tap while the prompt is showing
 * starts a shake animation and a vibration. When the animation ends, a random index from 1 to 20
 * picks the face image, the answer text and, if sound is on, one of three sounds. A ball tap while
 * an answer is showing puts back the starting image and prompt. The players are built and prepared
 * in pluginOnResume and released in pluginOnPause, and the inherited language flag picks the
 * Chinese or English strings.
 */
package com.tellatra.magicball;

import android.app.Service;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

public class MagicBallActivity extends BaseActivity
{
    /**
     * Returned by getPluginApkname, which pluginOnResume also uses to build the directory the
     * toolbox sound files are read from.
     */
    private static String CURR_APK_NAME = "magicball";
    /**
     * Not a view id: onClick switches to this value when the ball is tapped while an answer shows,
     * so it must differ from the three view ids.
     */
    private static final int RECOVER = 0x02000001;
    /**
     * Given to the views by setId; the RelativeLayout ABOVE/BELOW rules and the onClick switch
     * both depend on them.
     */
    static final int ID_BALLIMAGE   = 0x00001001;
    static final int ID_SOUNDIMG   = 0x00001002;
    static final int ID_MIDVIEW   = 0x00001003;
    
    private Button showTextButton;
    private ImageView ballImageView;
    private ImageView soundImg;
    private View midView;
    private RelativeLayout layout;
    Vibrator vibrator;
    Animation ballTranslate;
    /**
     * Recreated on every resume and released on every pause; start is only called while volumeOn
     * is true.
     */
    private MediaPlayer mpGood;
    private MediaPlayer mpSoso;
    private MediaPlayer mpBad;
    
    /**
     * The Chinese and English arrays hold six entries each, in the same order, and getStringArray
     * returns one of them whole.
     */
    private static String[] APPSTRING_CN =
    {
            "魔法球",
            "在心中默默地向魔法球提出一个简单的问题，触摸黑色魔法球 ， 魔法球会告诉你答案",
            "魔法球是一款用于算命或征求意见的娱乐游戏。当你遇到难以解答的问题或想要知道未来的某件事情，你都可以问问魔法球！",
            "安卓应用分享",
            "魔法球是一款用于算命或征求意见的娱乐游戏。当你遇到难以解答的问题或想要知道未来的某件事情，你都可以问问魔法球！点击下载：http://cn.apps.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_magicball",
            "http://cn.apps.example/feedback?stype1=feedback_20&stype2=plugin_magicball",
    };
    private static String[] APPSTRING_EN =
    {
            "MagicBall",
            "Start the software and concentrate on your yes-or-no question. Then, touch the magic ball, and it will tell you the answer.",
            "The magic ball is used by fortune tellers whenever difficult questions arise and people want to know about the future. Now, you can ask your phone! Concentrate on your question and touch the magic ball to hear the answer.",
            "APP Share",
            "The magic ball is used by fortune tellers whenever difficult questions arise and people want to know about the future. Now, you can ask your phone! Concentrate on your question and touch the magic ball to hear the answer. Download:http://en.apps.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_magicball",
            "http://en.apps.example/feedback?stype1=feedback_20&stype2=plugin_magicball",
    };
    
    /**
     * Index 0 is the prompt and 1..20 are answers; the face and sound depend only on the index
     * range, so reordering entries changes which image goes with a text. Both language arrays must
     * keep the same length and order.
     */
    private static String[] BALLSTRING_CN =
    {
            "询问魔法8号球一个是或否\n的问题，然后触摸魔法球，\n它将会告诉你答案",
            "就我所看，是的",
            "当然",
            "完全是的",
            "很有可能",
            "前景很理想",
            "有迹象表明是的",
            "毫无疑问",
            "是的",
            "绝对是",
            "你可以放心",
            "完全正确",
            "稍后再问",
            "最好现在不告诉你",
            "还不能预测",
            "集中精神再试一次",
            "别指望了",
            "我的回答是“不”",
            "据我所知，“不”",
            "前景不太好 ",
            "很值得怀疑"
    };
    
    private static String[] BALLSTRING_EN =
            {
                    "Ask the magic ball a yes-or-no question, then touch it to hear its answer.",
                    "As I see it, yes",
                    "It is certain",
                    "It is decidedly so",
                    "Most likely",
                    "Outlook good",
                    "Signs point to yes",
                    "Without a doubt",
                    "yes",
                    "Yes - definitely",
                    "You may rely on it",
                    "Absolutely right",
                    "Ask again later",
                    "Better not tell you now",
                    "Cannot predict now",
                    "Concentrate and ask again",
                    "Do not count on it",
                    "My reply is no",
                    "My sources say no",
                    "Outlook not so good ",
                    "Very doubtful"
            };
    /**
     * randomInt keeps the last drawn answer index; initial is true while the prompt is shown and
     * false while an answer is shown.
     */
    Random random = new Random();
    int randomInt;
    boolean initial = true;
    /**
     * Vibrator pattern in milliseconds: wait 20, vibrate 200, pause 100, vibrate 200, pause 100,
     * vibrate 200, which is 820 ms in all.
     */
    long [] vibratePattern = {20, 200, 100,200, 100, 200};

    /**
     * Starts false to match the sound_off.png icon set in getLayoutBody.
     */
    boolean volumeOn = false;

    @Override
    public View getLayoutBody() {
        // When started from the toolbox, the host activity's window gives the display size;
        // otherwise this activity's own window does.
        Display display;
        if(mStartFromToolbox)
            display = mHostActivity.getWindowManager().getDefaultDisplay();
        else
            display = getWindowManager().getDefaultDisplay(); 
        
        // Pixel sizes that all later sizes scale from. On 1080x1920 the ball box is 648x1152, the
        // button 972x441 and the sound icon 115x115.
        int width = display.getWidth();
        int height = display.getHeight();
        
        // Every view is built with the host activity as its context, in both start modes.
        layout = new RelativeLayout(mHostActivity);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.WHITE);
        
        midView = new View(mHostActivity);
        midView.setId(ID_MIDVIEW);
        midView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        RelativeLayout.LayoutParams viewLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The 1px view marks the vertical centre, and the ball and the button are placed relative
        // to it.
        viewLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(midView, viewLp);
        
        ballImageView = new ImageView(mHostActivity);
        ballImageView.setId(ID_BALLIMAGE);
        // The ball and the sound icon share one listener, which tells them apart by view id.
        ballImageView.setOnClickListener(clickListener);
        ballImageView.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "mumber_8.png"));
        ballImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams ballImageViewLp=new RelativeLayout.LayoutParams((int)(width*0.6), (int)(height*0.6));
        ballImageViewLp.addRule(RelativeLayout.ABOVE, ID_MIDVIEW);
        ballImageViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The negative margin pulls the ball's box down past the centre line; on a 1920-pixel
        // height, (int)(-249.6) gives -249.
        ballImageViewLp.bottomMargin = (int) (-height*0.13);
        layout.addView(ballImageView, ballImageViewLp);
        
        showTextButton = new Button(mHostActivity);
        showTextButton.setBackgroundColor(Color.rgb(216,216,216));
        // Entry 0 is the prompt shown before any answer.
        showTextButton.setText(getBallStringArray()[0]);
        showTextButton.setTextSize(20);
        showTextButton.setTextColor(Color.rgb(65,65,65));
        showTextButton.getPaint().setFakeBoldText(true); //设置是否为粗体文字 
        
        showTextButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams showTextButtonLp=new RelativeLayout.LayoutParams((int)(width*0.9), (int)(height*0.23));
        showTextButtonLp.addRule(RelativeLayout.BELOW, ID_MIDVIEW);
        showTextButtonLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // On a 1920-pixel height this leaves 192 pixels between the centre line and the button.
        showTextButtonLp.topMargin = (int) (height*0.1);
        layout.addView(showTextButton, showTextButtonLp);

        soundImg = new ImageView(mHostActivity);
        soundImg.setId(ID_SOUNDIMG);
        soundImg.setOnClickListener(clickListener);
        soundImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "sound_off.png"));
        soundImg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Square icon sized from the height, with top and left margins from the width, e.g. 43
        // pixels on a 1080-pixel width.
        RelativeLayout.LayoutParams soundImgLp=new RelativeLayout.LayoutParams((int)(height*0.06), (int)(height*0.06));
        soundImgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        soundImgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        soundImgLp.topMargin = (int) (width*0.04);
        soundImgLp.leftMargin = (int) (width*0.04);
        layout.addView(soundImg, soundImgLp);
        
        return layout;
    }
    
    @Override
    public void pluginOnResume() {
        // Toolbox mode reads the mp3 files from <files dir>/<apk name>/res/raw/ instead of from
        // packaged resources.
        String soundFilePathPrefix = mHostActivity.getFilesDir().getAbsolutePath() + "/" + getPluginApkname() + "/res/raw/";
        mpGood = new MediaPlayer();
        mpSoso = new MediaPlayer();
        mpBad  = new MediaPlayer();
        try {
            if (mStartFromToolbox) {
                String goodmp3FilePath = soundFilePathPrefix + "good.mp3";

                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns, so each stream is closed right away.
                FileInputStream goodStream = new FileInputStream(new File(goodmp3FilePath));
                mpGood.setDataSource(goodStream.getFD());
                goodStream.close();
                String sosomp3FilePath = soundFilePathPrefix + "soso.mp3";

                FileInputStream sosoStream = new FileInputStream(new File(sosomp3FilePath));
                mpSoso.setDataSource(sosoStream.getFD());
                sosoStream.close();
                String badmp3FilePath = soundFilePathPrefix + "bad.mp3";

                FileInputStream badStream = new FileInputStream(new File(badmp3FilePath));
                mpBad.setDataSource(badStream.getFD());
                badStream.close();
            }
            else {
                // The raw resource id comes from reflection on the R class named after the host
                // package, and is placed in an android.resource URI.
                Uri goodUri = Uri.parse("android.resource://" +mHostActivity.getPackageName() + "/" + ResourceIdHelper.getResourceId(mHostActivity, "raw", "good"));
                mpGood.setDataSource(mHostActivity, goodUri);
                
                Uri sosoUri = Uri.parse("android.resource://" +mHostActivity.getPackageName() + "/" + ResourceIdHelper.getResourceId(mHostActivity, "raw", "soso"));
                mpSoso.setDataSource(mHostActivity, sosoUri);
                
                Uri badUri = Uri.parse("android.resource://" +mHostActivity.getPackageName() + "/" + ResourceIdHelper.getResourceId(mHostActivity, "raw", "bad"));
                mpBad.setDataSource(mHostActivity, badUri);
            }
            // Preparation runs in the background, so resume does not block on decoding the three
            // files.
            mpGood.prepareAsync();
            mpSoso.prepareAsync();
            mpBad.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("e1", e.toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("e2", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("e3", e.toString());
        }
    }

    @Override
    public void pluginOnPause() {
        // Frees the native players; pluginOnResume creates new ones, so pause and resume must stay
        // paired.
        mpGood.release();
        mpSoso.release();
        mpBad.release();
    }

    @Override
    public void pluginOnCreate() {
        vibrator=(Vibrator)mHostActivity.getSystemService(Service.VIBRATOR_SERVICE);
        // Shakes diagonally from (-5,-5) to (5,5) pixels; a repeat count of 5 gives 6 runs of 80
        // ms, about 480 ms before onAnimationEnd.
        ballTranslate = new TranslateAnimation(-5f, 5f,-5f,5f);
        ballTranslate.setRepeatCount(5);
        ballTranslate.setDuration(80);
        ballTranslate.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // nextInt(20)+1 yields 1..20. Values 1-10 are happy, 11-15 soso and 16-20 bad.
                randomInt = random.nextInt(20)+1;
                // Example: a draw of 13 falls in 11..15, so sad.png and the soso sound are used,
                // with answer text 13.
                if(randomInt <=10 && randomInt>=1){ // happy
                    ballImageView.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "happy.png"));
                    if (volumeOn)
                        mpGood.start();
                } else if (randomInt>=11 && randomInt<=15) {// soso
                    ballImageView.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "sad.png"));
                    if (volumeOn)
                        mpSoso.start();
                    
                }else if (randomInt>=16 && randomInt<=20) {//bad
                    ballImageView.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox,  "angry.png"));
                    if (volumeOn)
                        mpBad.start();
                }
                // randomInt falls in 1..20, the answers of the 21-entry arrays. Entry 0 is the
                // prompt.
                showTextButton.setText(getBallStringArray()[randomInt]);
                // Marks that an answer is showing, so the next ball tap resets instead of shaking
                // again.
                initial = false;
            }
        });
    }
    
    View.OnClickListener clickListener = new View.OnClickListener (){
        
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A ball tap with an answer showing is redirected to the reset case.
            if(!initial && id==ID_BALLIMAGE){
                id=RECOVER;
            }
                
            switch (id) {
                case RECOVER:
                    ballImageView.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "mumber_8.png"));
                    showTextButton.setText(getBallStringArray()[0]);
                    initial = true;
                    break;
                case ID_BALLIMAGE:
                    // The answer is not chosen here but in onAnimationEnd, after the shake
                    // finishes.
                    ballImageView.startAnimation(ballTranslate);
                    // A repeat index of -1 plays the pattern once.
                    vibrator.vibrate(vibratePattern,-1);//静止
                    break;

                case ID_SOUNDIMG:
                    // Only later answers are affected; a sound already playing is not stopped.
                    volumeOn = !volumeOn;
                    setVolumeState();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Keeps the icon in step with volumeOn after each toggle.
     */
    private void setVolumeState() {
        if (volumeOn) {
            soundImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "sound_on.png"));
        } else {
            soundImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "sound_off.png"));
        }
    }

    @Override
    public String[] getStringArray() {
        // mIsLangChinese is inherited; it picks between the two parallel app string arrays.
        if (mIsLangChinese) {
            return APPSTRING_CN;
        }
        else {
            return APPSTRING_EN;
        }
    }
    
    /**
     * The same language flag picks the ball texts, so prompt and answers always share one
     * language.
     */
    private String[] getBallStringArray() {
        if (mIsLangChinese) {
            return BALLSTRING_CN;
        }
        else {
            return BALLSTRING_EN;
        }
    }

    @Override
    public String getPluginApkname() {
        // The same name names the directory that pluginOnResume reads sound files from in toolbox
        // mode.
        return CURR_APK_NAME;
    }

}
