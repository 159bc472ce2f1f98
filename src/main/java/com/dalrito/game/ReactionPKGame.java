/*
 * Runs a two-player reaction duel on 16 devices that are split into a red set and a blue set.
 * setProblem lights four random devices in each set and paints them in the activity. It also sends
 * the layout to the hardware as eight comma-separated two-digit groups, and keeps the same
 * per-device state (0 off, 1 red, 2 blue) in randDevice. CheckAsk reads hit reports in that
 * format, clears each hit device and adds to PK_Red or PK_Blue. SetShowLight then uses GetEmpty to
 * light an empty device in the other set, resends the state and calls CheckWinner, which ends the
 * round once a set has no empty device. The methods ending in 1 use another layout, with devices 0
 * to 7 as red and 8 to 15 as blue.
 */
package com.dalrito.game;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;

import java.util.Random;

public class ReactionPKGame extends Game{


    /**
     * Empty-device counts for the red set (play1Empty) and the blue set (play2Empty), rewritten by
     * CheckWinner. They start at 4 because setProblem lights four of the eight devices in each
     * set.
     */
    private int play1Empty = 4;
    private int play2Empty = 4;
    /**
     * Red set indices. In the wire format each comma group covers devices 2k and 2k+1, so these
     * all fall in groups 0, 2, 4 and 6, the even groups that CheckAsk credits to player 1.
     */
    private int[] resultRed_ = new int[] { 0 , 1 ,  4 ,  5 , 8 , 9 ,12 ,13};
    /**
     * Blue set indices, the complement of the red set. They land in the odd groups 1, 3, 5 and 7,
     * which CheckAsk credits to player 2.
     */
    private int[] resultblue_= new int[] { 2 , 3 ,  6 ,  7 ,10 ,11 ,14 ,15};

    public ReactionPKGame(Context context) {
        super(context);
        nowGame = GameMode.ReactionPKGame;
    }

    @Override
    public void setProblem() {
        super.setProblem();
        int[] result = new int[16];
        Random rand = new Random();
        int[] red = new int[]{0, 1, 4, 5, 8, 9, 12, 13};
        int loopMinus, currIndex, tempVal;
        // Swaps each slot with a random one of the eight, which reorders the red indices. Only
        // red[1] to red[4] are read afterwards, so four distinct red devices are picked.
        for (loopMinus = 0; loopMinus < red.length; loopMinus++)
        {
            currIndex = rand.nextInt(8);
            tempVal = red[currIndex];
            red[currIndex] = red[loopMinus];
            red[loopMinus] = tempVal;
        }
        int[] blue = new int[]{2, 3, 6, 7, 10, 11, 14, 15};
        // Pairs each chosen red device with a fixed blue device: 0, 1, 4 and 5 move up by 10, and
        // 8, 9, 12 and 13 move down by 6. For example, red 5 gives blue 15 and red 9 gives blue 3.
        // The map is one-to-one, so the four blue picks are distinct; blue[0] and blue[5] to
        // blue[7] keep their start values and are not read.
        for(int x = 1; x < 5; x++){
            if(red[x] == 0){
                blue[x] = 10;
            }
            if(red[x] == 1){
                blue[x] = 11;
            }
            if(red[x] == 4){
                blue[x] = 14;
            }
            if(red[x] == 5){
                blue[x] = 15;
            }
            if(red[x] == 8){
                blue[x] = 2;
            }
            if(red[x] == 9){
                blue[x] = 3;
            }
            if(red[x] == 12){
                blue[x] = 6;
            }
            if(red[x] == 13){
                blue[x] = 7;
            }
        }
        // nowTopics holds the four red picks, then the four blue picks. The UI loop below picks
        // the drawable by position in this list, so the order matters.
        nowTopics.clear();
        nowTopics.add(red[1]);
        nowTopics.add(red[2]);
        nowTopics.add(red[3]);
        nowTopics.add(red[4]);
        nowTopics.add(blue[1]);
        nowTopics.add(blue[2]);
        nowTopics.add(blue[3]);
        nowTopics.add(blue[4]);
        // View changes go through the UI thread. The first four entries get the red drawable and
        // the last four get the blue one.
        gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                for(int i= 0;i<8;i++){
                    int  index = nowTopics.get(i);
                    if (i<4) {
                        gameActivity.deviceView[index].setBackgroundResource(redViewId[index]);
                    } else {
                        gameActivity.deviceView[index].setBackgroundResource(blueViewId[index]);
                    }
                }
            }
        });
        int loopMin;
        // Builds the per-device state: 1 for a red pick, 2 for a blue pick, 0 otherwise, which
        // gives exactly four 1s and four 2s.
        for ( loopMin = 0; loopMin < 16; loopMin++)
        {
            boolean isColor = false;

            for (int i = 1; i < 5; i++)
            {
                if (loopMin == red[i])
                {
                    result[loopMin] = 1;
                    isColor = true;
                    break;
                }
                else if (loopMin == blue[i])
                {
                    result[loopMin] = 2;
                    isColor = true;
                    break;
                }
            }
            if (isColor == false)
            {
                result[loopMin] = 0;
            }
        }
        for ( loopMin = 0; loopMin < 16; loopMin++)
        {
            if (Variable.DEBUG_MODE) Log.d("result", "str2" + result[loopMin]);
        }
        // Encodes the state as eight groups, each written odd device first and then even device.
        // Example: red picks 0, 5, 8, 13 with blue 10, 15, 2, 7 give 01,02,10,20,01,02,10,20.
        String str = "";
        str += result[1] ;

        str += result[0] ;

        str += ",";

        str += result[3] ;

        str += result[2] ;

        str += ",";

        str += result[5] ;

        str += result[4];

        str += ",";

        str += result[7] ;

        str += result[6] ;

        str += ",";

        str += result[9] ;

        str += result[8];

        str += ",";

        str += result[11] ;

        str += result[10] ;

        str += ",";

        str += result[13] ;

        str += result[12] ;

        str += ",";

        str += result[15] ;

        str += result[14] ;

        if (Variable.DEBUG_MODE) Log.d("result", "str" + str);
        // Sends the starting layout to the devices. sendInstruction later sends later states in
        // the same format, built from randDevice.
        Variable.protocol_App.Send_3APK(str);

        // randDevice is the live state that CheckAsk, SetShowLight, CheckWinner and GetEmpty read
        // and change. It is filled as a separate array, so later changes do not touch result.
        randDevice=new int[16];
        for (int i=0;i<16;i++){
            randDevice[i]=result[i];
        }

    }

    /**
     * Same flow as setProblem, but the red set is devices 0 to 7 and the blue set is 8 to 15, the
     * layout that CheckWinner1 and GetEmpty1 scan.
     */
    public void setProblem1() {
        super.setProblem();
        int[] result = new int[16];
        Random rand = new Random();
        int[] red = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        int loopMinus, currIndex, tempVal;
        for (loopMinus = 0; loopMinus < red.length; loopMinus++)
        {
            currIndex = rand.nextInt(8);
            tempVal = red[currIndex];
            red[currIndex] = red[loopMinus];
            red[loopMinus] = tempVal;
        }
        int[] blue = new int[]{8, 9, 10, 11, 12, 13, 14, 15};
        // Maps red 0 to 3 onto blue 12 to 15 and red 4 to 7 onto blue 8 to 11; for example, red 2
        // gives blue 14.
        for(int x = 1; x < 5; x++){
            if(red[x] == 0){
                blue[x] = 12;
            }
            if(red[x] == 1){
                blue[x] = 13;
            }
            if(red[x] == 2){
                blue[x] = 14;
            }
            if(red[x] == 3){
                blue[x] = 15;
            }
            if(red[x] == 4){
                blue[x] = 8;
            }
            if(red[x] == 5){
                blue[x] = 9;
            }
            if(red[x] == 6){
                blue[x] = 10;
            }
            if(red[x] == 7){
                blue[x] = 11;
            }
        }
        nowTopics.clear();
        nowTopics.add(red[1]);
        nowTopics.add(red[2]);
        nowTopics.add(red[3]);
        nowTopics.add(red[4]);
        nowTopics.add(blue[1]);
        nowTopics.add(blue[2]);
        nowTopics.add(blue[3]);
        nowTopics.add(blue[4]);
        gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                for(int i= 0;i<8;i++){
                    int  index = nowTopics.get(i);
                    if (i<4) {
                        gameActivity.deviceView[index].setBackgroundResource(redViewId[index]);
                    } else {
                        gameActivity.deviceView[index].setBackgroundResource(blueViewId[index]);
                    }
                }
            }
        });
        int loopMin;
        // Here red picks lie only in 0 to 7 and blue picks only in 8 to 15, so each half is
        // checked against its own colour alone.
        for ( loopMin = 0; loopMin <= 7; loopMin++)
        {
            boolean isColor = false;

            for (int i = 1; i < 5; i++)
            {
                if (loopMin == red[i])
                {
                    result[loopMin] = 1;
                    isColor = true;
                    break;
                }

            }
            if (isColor == false)
            {
                result[loopMin] = 0;
            }
        }
        for ( loopMin = 8; loopMin < 16; loopMin++)
        {
            boolean isColor = false;

            for (int i = 1; i < 5; i++)
            {
                 if (loopMin == blue[i])
                {
                    result[loopMin] = 2;
                    isColor = true;
                    break;
                }
            }
            if (isColor == false)
            {
                result[loopMin] = 0;
            }
        }
        for ( loopMin = 0; loopMin < 16; loopMin++)
        {
            if (Variable.DEBUG_MODE) Log.d("result", "str2" + result[loopMin]);
        }
        // In this layout groups 0 to 3 hold only 1s and 0s, and groups 4 to 7 hold only 2s and 0s.
        String str = "";
        str += result[1] ;
        str += result[0] ;
        str += ",";
        str += result[3] ;
        str += result[2] ;
        str += ",";
        str += result[5] ;
        str += result[4];
        str += ",";
        str += result[7] ;
        str += result[6] ;
        str += ",";
        str += result[9] ;
        str += result[8];
        str += ",";
        str += result[11] ;
        str += result[10] ;
        str += ",";
        str += result[13] ;
        str += result[12] ;
        str += ",";
        str += result[15] ;
        str += result[14] ;
        if (Variable.DEBUG_MODE) Log.d("result", "str" + str);
        Variable.protocol_App.Send_3APK(str);
        randDevice=new int[16];
        for (int i=0;i<16;i++){
            randDevice[i]=result[i];
        }

    }

    @Override
    public void setLevel(int level) {

    }

    @Override
    public void addScore(int device_index, int addPoint) {
        Score = 0;
    }

    @Override
    public void CheckAsk(String value) {
        // value must use the eight-group format. Each group needs at least two characters or
        // charAt throws, and more than eight groups would index past the 16 entries of randDevice.
        String[] answer = value.split(",");
        for(int j=0;j<answer.length;j++) {
            boolean isPlay1;

            // Even groups cover red-set devices and count as player 1 hits; odd groups count as
            // player 2.
            if (j == 0 || j % 2 == 0) {
                isPlay1 = true;
            } else {
                isPlay1 = false;
            }
            // 00 reports no hit in either device of the group.
            if(answer[j].equals("00")) continue;
            // A hit on a device already at 0 is ignored; the group's second digit is still read.
            if (answer[j].charAt(0)=='1' && randDevice[j*2+1]!=0){
                randDevice[j*2+1]=0 ;
                if(isPlay1) {
                    PK_Red++;
                }else{
                    PK_Blue++;
                }
                SetShowLight(j*2+1,isPlay1);
            }
            // A device already at 0 is ignored. This is the last step of the loop body, so the
            // continue only moves on to the next group.
            if (answer[j].charAt(1)=='1'){
                if (randDevice[j*2]==0)continue;
                randDevice[j*2]=0;
                if(isPlay1) {
                    PK_Red++;
                }else{
                    PK_Blue++;
                }
                SetShowLight(j*2,isPlay1);
            }

        }
    }
    /**
     * Scores raw hits without moving lights or checking for a winner. A first-digit hit always
     * adds to PK_Red and a second-digit hit to PK_Blue, whatever group it is in. The length limits
     * of CheckAsk apply here as well.
     */
    public void CheckAsk1(String value) {
        String[] answer = value.split(",");
        for(int j=0;j<answer.length;j++) {
            if(answer[j].equals("00")) continue;
            if (answer[j].charAt(0)=='1' && randDevice[j*2+1]!=0){
                randDevice[j*2+1]=0 ;
                    PK_Red++;

            }
            if (answer[j].charAt(1)=='1'){
                if (randDevice[j*2]==0)continue;
                randDevice[j*2]=0;

                    PK_Blue++;

            }

        }
    }



    /**
     * isPlay1 is true after a player 1 hit, which placed a light on the blue set, so that branch ends
     * the round only when the blue set has no 0 left. The false branch mirrors this for the red
     * set. Returns true when the round ended. Otherwise Winner tracks the lead: 0 when the blue
     * set has fewer empties, 1 when the red set has fewer, 2 on a tie. For example, blue 3 empty
     * and red 1 empty gives Winner 1.
     */
    private boolean CheckWinner(boolean isPlay1) {

        if(Variable.DEBUG_MODE) Log.d("num--","num++++"+ isPlay1);
        if (isPlay1) {
            int blueEmpty = 0;
            for(int device:resultblue_) {
                if (randDevice[device] == 0) blueEmpty++;
            }
            int redEmpty = 0;
            for(int device:resultRed_) {
                if (randDevice[device] == 0) redEmpty++;
            }
            // Blue set full, so player 1 wins. Both Handlers are made on the UI thread, so their
            // runnables run there. The zero-delay one sets Winner 0 and shows Answer-2. After 1500
            // ms the devices get Send_4A(1), then Send_4A(0), and every device turns red in both
            // the hardware and randDevice.
            if (blueEmpty == 0)
            {
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        ModuleClass.setDeviceColor(No_Light);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.protocol_App.Send_4A(1);
                                Variable.protocol_App.Send_4A(0);
                                ModuleClass.setDeviceColor(Red_Light);
                                int[] rand = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                                randDevice = rand;
                                sendInstruction();
                            }
                        }, 1500);
                        final Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Winner = 0;
                                Variable.NowActivity.UpdatedInterface("Answer-2");
                            }
                        }, 0);

                    }
                });
                // Returns before the posted runnables run, so Winner is not yet 0 when the caller
                // resumes.
                return true;
            }
            // Only reached while the blue set still has an empty device; the counts are kept so
            // the current lead can be read.
            play2Empty=blueEmpty;
            play1Empty=redEmpty ;
            if(Variable.DEBUG_MODE) Log.d("winner","blueempty+++"+blueEmpty);
                if (play2Empty > play1Empty) {
                    Winner = 1;
                } else if (play2Empty < play1Empty) {
                    Winner = 0;
                } else if (play2Empty == play1Empty) {
                    Winner = 2;
                }
                if(Variable.DEBUG_MODE) Log.d("winner","winner++"+Winner);

        } else {
            int redEmpty = 0;
            for(int device:resultRed_) {
                if (randDevice[device] == 0) redEmpty++;
            }
            int blueEmpty = 0;
            for(int device:resultblue_) {
                if (randDevice[device] == 0) blueEmpty++;
            }
            // Red set full: the mirror ending for player 2, with Winner 1, Answer-3, and all
            // devices blue after 1500 ms. This branch does not switch the lights off before the
            // delay.
            if (redEmpty == 0)
            {
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.protocol_App.Send_4A(1);
                                Variable.protocol_App.Send_4A(0);
                                ModuleClass.setDeviceColor(Blue_Light);
                                int[] rand = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                                randDevice = rand;
                                sendInstruction();
                            }
                        }, 1500);
                        final Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Winner = 1;
                                Variable.NowActivity.UpdatedInterface("Answer-3");
                            }
                        }, 0);

                    }
                });
                return true;
            }

            play1Empty=redEmpty;
            play2Empty=blueEmpty ;
            if(Variable.DEBUG_MODE) Log.d("winner","redempty+++"+redEmpty);
                if (play2Empty > play1Empty) {
                    Winner = 1;
                } else if (play2Empty < play1Empty) {
                    Winner = 0;
                } else if (play2Empty == play1Empty) {
                    Winner = 2;
                }
                if(Variable.DEBUG_MODE) Log.d("winner","winner++"+Winner);
        }
        return false;
    }

    /**
     * Same rules as CheckWinner, but for the setProblem1 layout. A num below 8 takes the branch
     * that ends the round when 8 to 15 has no 0; any other num checks 0 to 7.
     */
    private boolean CheckWinner1(int num) {

        if(Variable.DEBUG_MODE) Log.d("num--","num++++"+ num);
        if (num<8) {
            int blueEmpty = 0;
            for(int i=8;i<16;i++) {
                if (randDevice[i] == 0) blueEmpty++;
            }
            int redEmpty = 0;
            for(int j=0;j<8;j++) {
                if (randDevice[j] == 0) redEmpty++;
            }
            if (blueEmpty == 0)
            {
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        ModuleClass.setDeviceColor(No_Light);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.protocol_App.Send_4A(1);
                                Variable.protocol_App.Send_4A(0);
                                ModuleClass.setDeviceColor(Red_Light);
                                int[] rand = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                                randDevice = rand;
                                sendInstruction();
                            }
                        }, 1500);
                        final Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Winner = 0;
                                Variable.NowActivity.UpdatedInterface("Answer-2");
                            }
                        }, 0);

                    }
                });
                return true;
            }
            play2Empty=blueEmpty;
            play1Empty=redEmpty ;
            if(Variable.DEBUG_MODE) Log.d("winner","blueempty+++"+blueEmpty);
            if (play2Empty > play1Empty) {
                Winner = 1;
            } else if (play2Empty < play1Empty) {
                Winner = 0;
            } else if (play2Empty == play1Empty) {
                Winner = 2;
            }
            if(Variable.DEBUG_MODE) Log.d("winner","winner++"+Winner);

        } else {
            int redEmpty = 0;
            for(int j=0;j<8;j++) {
                if (randDevice[j] == 0) redEmpty++;
            }
            int blueEmpty = 0;
            for(int i=8;i<16;i++) {
                if (randDevice[i] == 0) blueEmpty++;
            }
            if (redEmpty == 0)
            {
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.protocol_App.Send_4A(1);
                                Variable.protocol_App.Send_4A(0);
                                ModuleClass.setDeviceColor(Blue_Light);
                                int[] rand = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                                randDevice = rand;
                                sendInstruction();
                            }
                        }, 1500);
                        final Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Winner = 1;
                                Variable.NowActivity.UpdatedInterface("Answer-3");
                            }
                        }, 0);

                    }
                });
                return true;
            }

            play1Empty=redEmpty;
            play2Empty=blueEmpty ;
            if(Variable.DEBUG_MODE) Log.d("winner","redempty+++"+redEmpty);
            if (play2Empty > play1Empty) {
                Winner = 1;
            } else if (play2Empty < play1Empty) {
                Winner = 0;
            } else if (play2Empty == play1Empty) {
                Winner = 2;
            }
            if(Variable.DEBUG_MODE) Log.d("winner","winner++"+Winner);
        }
        return false;
    }


    /**
     * Moves the duel on after a hit at LightIndex, which CheckAsk has already set to 0. A player 1
     * hit lights a random empty blue-set device as 2, and a player 2 hit lights a random empty
     * red-set device as 1. The new state goes to the devices before the views change, and
     * CheckWinner runs last.
     */
    private void SetShowLight(final int LightIndex, boolean isPlay1) {
        if (isPlay1) {
            final int lightID = GetEmpty(1);
            // No empty blue device to fill, so this shows Answer-3 and returns without touching
            // the views or calling CheckWinner.
            if (lightID == -1) {
                Variable.NowActivity.UpdatedInterface("Answer-3");
                return;
            }
            randDevice[lightID] = 2;
            sendInstruction();
            gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Clears the hit device's view and paints the new light in the opposing
                    // colour.
                    gameActivity.deviceView[LightIndex].setBackgroundDrawable(null);
                    gameActivity.deviceView[lightID].setBackgroundResource(blueViewId[lightID]);

                }
            });
            CheckWinner(isPlay1);
        } else {
            final int lightID = GetEmpty(0);
            // No empty red device, so this shows Answer-2 and returns early, mirroring the branch
            // above.
            if (lightID == -1) {
                Variable.NowActivity.UpdatedInterface("Answer-2");
                return;
            }
            randDevice[lightID] = 1;
            sendInstruction();
            gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    gameActivity.deviceView[LightIndex].setBackgroundDrawable(null);
                    gameActivity.deviceView[lightID].setBackgroundResource(redViewId[lightID]);

                }
            });

            CheckWinner(isPlay1);

        }
        // Sent after either branch, also when CheckWinner has just ended the round; the early
        // returns above skip it.
        Variable.NowActivity.UpdatedInterface("Answer-0");
    }
    /**
     * Rebuilds the wire string from randDevice, odd device before even device in each group, with
     * commas only between groups. All 1s gives 11,11,11,11,11,11,11,11.
     */
    private void sendInstruction() {
        String str = "";
        for (int i=0;i<8;i++) {
            str += randDevice[i*2+1] ;
            str += randDevice[i*2] ;
            if (i<7) str += ",";
        }
        Variable.protocol_App.Send_3APK(str);
    }

    /**
     * Picks a random device at state 0 from the blue set when who is 1 and from the red set for
     * any other value, or returns -1 when that set has none. Blue candidates go in slots 8 to 15
     * of randvacancy and red ones in slots 0 to 7. vacancyLimit advances with each find, so the -1
     * check always passes and vacancy equals the number stored.
     */
    private int GetEmpty(int who) {
        int vacancyLimit = 8;
        int[] randvacancy = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        int vacancy = 0;
        int vacancy2 = 0;
        int resultId;
        if (who == 1)
        {
            for(int device:resultblue_) {
                resultId = device;
                if (randDevice[resultId] == 0)
                {
                    if (randvacancy[vacancyLimit] == -1)
                    {
                        randvacancy[vacancyLimit] = resultId;
                        vacancyLimit++;
                    }
                    vacancy++;
                }
            }

            // Uniform over the stored empties. With blue empties 6 and 14, slots 8 and 9 hold them
            // and the index drawn is 8 or 9.
            if (vacancy > 0) return randvacancy[8 + (int) (Math.random() * (vacancy))];

        }
        else
        {
            vacancyLimit = 0;
            for(int device:resultRed_) {
                resultId = device;
                if (randDevice[resultId] == 0)
                {
                    if (randvacancy[vacancyLimit] == -1)
                    {
                        randvacancy[vacancyLimit] = resultId;
                        vacancyLimit++;
                    }
                    vacancy++;
                }
            }
            if (vacancy > 0)
            {
                // Math.random is below 1, so vacancy2 falls in 0 to vacancy - 1, the filled red
                // slots.
                vacancy2 = (int)(Math.random() * (vacancy));
                if(Variable.DEBUG_MODE) Log.d("vacancy", "randvacancy[vacancy2]"+randvacancy[vacancy2]);
                return randvacancy[vacancy2];
            }
        }
        return -1;
    }

    /**
     * Same picking as GetEmpty, but for the setProblem1 layout. Blue candidates are 8 to 15,
     * scanned from 15 down; red candidates are 0 to 7, scanned upward.
     */
    private int GetEmpty1(int who) {
        int vacancyLimit = 8;
        int[] randvacancy = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        int vacancy = 0;
        int vacancy2 = 0;
        if (who == 1)
        {
            for (int resultId=15;resultId>=8;resultId--){
                if (randDevice[resultId] == 0)
                {
                    if (randvacancy[vacancyLimit] == -1)
                    {
                        randvacancy[vacancyLimit] = resultId;
                        vacancyLimit++;
                    }
                    vacancy++;
                }
            }
            // The scan order only decides which slot holds which device; the random pick stays
            // uniform over all blue empties.
            if (vacancy > 0) return randvacancy[8 + (int) (Math.random() * (vacancy))];
        }
        else
        {
            vacancyLimit = 0;
            for (int resultId=0;resultId<=7;resultId++){
                if (randDevice[resultId] == 0)
                {
                    if (randvacancy[vacancyLimit] == -1)
                    {
                        randvacancy[vacancyLimit] = resultId;
                        vacancyLimit++;
                    }
                    vacancy++;
                }
            }
            if (vacancy > 0)
            {
                vacancy2 = (int)(Math.random() * (vacancy));
                if(Variable.DEBUG_MODE) Log.d("vacancy", "randvacancy[vacancy2]"+randvacancy[vacancy2]);
                return randvacancy[vacancy2];
            }
        }
        return -1;
    }

}
