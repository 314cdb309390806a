/*
 * A single screen that shows a coin, flips it and lets the user change its design and the backdrop
 * with swipes. Three fields hold the current state: the coin design index, the background index
 * and which face is up. The touch listeners change these fields, and the lifecycle methods save,
 * restore and redraw them. A tap on the coin starts the shrink animation, which plays the sound;
 * when the animation ends, its listener picks a random face and starts grow. Vertical swipes on
 * the frame cycle through backgrounds, and horizontal swipes on the coin cycle through coin
 * designs.
 */
package ru.zaldavik.coinflip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * The shrink listener starts grow, so a flip plays these two in sequence. nextIn and prevIn
     * animate the background, and nextCoinIn and prevCoinIn animate the coin.
     */
    private Animation grow,shrink,nextIn,prevIn,nextCoinIn,prevCoinIn;
    /**
     * Both touch listeners share these two fields: the frame stores Y values and the coin stores X
     * values. Each listener writes fromPosition on its own ACTION_DOWN before it reads it.
     */
    private float fromPosition;
    private float toPosition;
    /**
     * Indexes both coin arrays, starting at the second design. backPos starts at 3, the last of
     * the four backgrounds.
     */
    private int coinPos=1;
    private int backPos=3;
    /**
     * The face last shown, used to redraw the coin after a design change or on resume.
     */
    private boolean isHead=true;
    private int coinFlip;
    private int randomValue;
    AudioManager audioManager;
    private SoundPool soundPool;

    /**
     * Parallel to coins_heads: the same index gives the same design, and both arrays have 11
     * entries.
     */
    private Integer [] coins_tails={R.drawable.tail,R.drawable.ducate_tail,R.drawable.stella_tail,
            R.drawable.pirat_tail,R.drawable.pesso_tail,R.drawable.german_tail,R.drawable.frank_tale,
            R.drawable.jap_tail,R.drawable.israel_tail,R.drawable.mongol_tail,R.drawable.espana_tail};
    private Integer [] coins_heads={R.drawable.head,R.drawable.ducate_head,R.drawable.stella_head,
            R.drawable.pirat_head,R.drawable.pesso_head,R.drawable.german_head,R.drawable.frank_head,
            R.drawable.jap_head,R.drawable.israel_head,R.drawable.mongol_head,R.drawable.espana_head};
    private Integer []  bacgroundFon={R.drawable.fon,R.drawable.fon_2,R.drawable.fon_3,R.drawable.fon_4};




    @Override
    protected void onResume() {
        super.onResume();
        final FrameLayout frameLayout=(FrameLayout)findViewById(R.id.frame);
        final ImageView coinAnimation=(ImageView)findViewById(R.id.coinAnimation);
        // Runs after onRestoreInstanceState, so restored state replaces the heads image drawn in
        // onCreate.
        frameLayout.setBackgroundResource(bacgroundFon[backPos]);
        if(isHead)
        coinAnimation.setImageResource(coins_heads[coinPos]);
        else  coinAnimation.setImageResource(coins_tails[coinPos]);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState reads these same keys, so the two must stay in step.
        outState.putInt("count",coinPos);
        outState.putInt("count2",backPos);
        outState.putBoolean("count3",isHead);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored indices are used as they are, with no range check.
        coinPos=savedInstanceState.getInt("count");
        backPos=savedInstanceState.getInt("count2");
        isHead = savedInstanceState.getBoolean("count3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        grow= AnimationUtils.loadAnimation(this, R.anim.coin_flip_anim);
        nextIn=AnimationUtils.loadAnimation(this, R.anim.go_next_in);
        prevIn=AnimationUtils.loadAnimation(this, R.anim.go_prev_in);
        nextCoinIn=AnimationUtils.loadAnimation(this,R.anim.coin_in);
        prevCoinIn=AnimationUtils.loadAnimation(this,R.anim.coin_out);

       ImageButton vopr =(ImageButton)findViewById(R.id.vopr);
        final FrameLayout frameLayout=(FrameLayout)findViewById(R.id.frame);
        final ImageView coinAnimation=(ImageView)findViewById(R.id.coinAnimation);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Plays one stream at a time on the music stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        // The load finishes in the background; the returned sound ID is what play uses later.
        coinFlip = soundPool.load(this, R.raw.coin_sound, 1);

        frameLayout.setBackgroundResource(bacgroundFon[backPos]);
       coinAnimation.setImageResource(coins_heads[coinPos]);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        vopr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.info_label)
                        .setMessage(R.string.info)
                        .setCancelable(false)
                        .setNegativeButton(R.string.close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        fromPosition=event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        toPosition=event.getY();
                        // The gap is doubled before it is compared, so a swipe needs more than 25
                        // pixels of raw movement. Example: down at y=300 and up at y=270 gives
                        // 600-540=60, which is over 50, so backPos rises and nextIn plays.
                        if(fromPosition>toPosition&&(fromPosition*2)-(toPosition*2)>50) {
                            backPos++;
                            frameLayout.startAnimation(nextIn);
                        }else
                        if (fromPosition<toPosition&&(toPosition*2)-(fromPosition*2)>50) {
                            backPos--;
                            frameLayout.startAnimation(prevIn);
                        }
                        break;
                    }
                }

                // Wraps the index so that -1 becomes 3 and 4 becomes 0. This runs for every event,
                // including moves.
                if (backPos<0) backPos=bacgroundFon.length-1;
                if(backPos>bacgroundFon.length-1)backPos=0;
                frameLayout.setBackgroundResource(bacgroundFon[backPos]);
                // Returning true consumes ACTION_DOWN, which the view needs in order to receive
                // the later ACTION_UP.
                return true;
            }
        });


        shrink= AnimationUtils.loadAnimation(this,R.anim.coin_flip_anim_two);
        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The face is chosen only when shrink has finished, then grow reveals it.
                Random rand =new Random();
                // nextInt(2) yields 0 or 1, so tails (0) and heads (1) each show half the time.
                randomValue=rand.nextInt(2);
                if (randomValue<=0){
                    isHead=false;
                    coinAnimation.setImageResource(coins_tails[coinPos]);
                }
                else {
                    isHead=true;
                    coinAnimation.setImageResource(coins_heads[coinPos]);
                }
                // Grow runs after the image swap, so the new face appears as the coin expands.
                coinAnimation.startAnimation(grow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        coinAnimation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        fromPosition=event.getX();
                        // Pauses any playing flip sound and stops the coin's current animation
                        // before a new gesture begins.
                        soundPool.autoPause();
                        coinAnimation.clearAnimation();

                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        toPosition=event.getX();
                        // The doubled gap must exceed 30, so 15 raw pixels. A right-to-left swipe
                        // moves to the next design.
                        if(fromPosition>toPosition&&(fromPosition*2)-(toPosition*2)>30) {
                            coinPos++;
                            coinAnimation.startAnimation(nextCoinIn);
                        }else
                        if (fromPosition<toPosition&&(toPosition*2)-(fromPosition*2)>30) {
                            coinPos--;
                            coinAnimation.startAnimation(prevCoinIn);
                        }
                        else
                            if (Math.abs((fromPosition*2)-(toPosition*2))<15){
                                coinAnimation.startAnimation(shrink);
                                soundPool.play(coinFlip,1,1,0,0,1);
                            }

                        break;
                    }
                }

                // Wraps against the tails array length of 11, so -1 becomes 10 and 11 becomes 0.
                if (coinPos<0) coinPos=coins_tails.length-1;
                if(coinPos>coins_tails.length-1)coinPos=0;
                // Redraws the current face for the design index, including after a tap; the random
                // face is only set once shrink ends.
                if(isHead)  coinAnimation.setImageResource(coins_heads[coinPos]);
                else  coinAnimation.setImageResource(coins_tails[coinPos]);

                return true;
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sound pool's resources when the activity is destroyed.
        soundPool.release();
    }
    @Override
    public void onBackPressed() {
       // Ends the whole process instead of only finishing the activity.
       System.exit(0);

    }
}
