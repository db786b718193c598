/*
 * Holds one user interaction with an ad as plain fields: press and release times split into second
 * and millisecond parts, the ad's width and height, two sets of down/up coordinates, three turn
 * values with three max values and a turn count, and an interaction type. Callers fill it through
 * setters and read it back through getters, and no method checks or relates the values to each
 * other. Coordinate getters turn an unset 0 into -999, while the turn, max, time and size getters
 * return fields exactly as stored.
 */
package com.velmera.adx.hotfix;

public final class ClickTouchBean {

    /**
     * Five interaction codes, 1 through 5. setInteractionType stores any int without comparing it
     * against these, and a fresh bean reports 0, which matches none of them.
     */
    public static final int SLD_CLICK = 1;
    public static final int SLD_REGION_CLICK = 2;
    public static final int SLD_SHAKE = 3;
    public static final int SLD_SLIDE = 4;
    public static final int SLD_TWIST = 5;
    /**
     * Press and release times are each kept as two longs, a second part and a millisecond part,
     * set and read independently. Nothing here derives one part from the other or checks that
     * release follows press.
     */
    private long user_down_time_second;
    private long user_down_time_millisecond;
    private long user_up_time_second;
    private long user_up_time_millisecond;
    private int adWidth;
    private int adHeight;
    private int cb_down_x;
    private int cb_down_y;
    private int cb_up_x;
    private int cb_up_y;
    /**
     * The cb_adown and cb_aup pair is a second coordinate set, stored apart from cb_down and
     * cb_up. Both sets use the same getter rule that maps 0 to -999.
     */
    private int cb_adown_x;
    private int cb_adown_y;
    private int cb_aup_x;
    private int cb_aup_y;
    private int turn_x;
    private int turn_y;
    private int turn_z;
    /**
     * The three max fields are reachable only through their getters and setters. toString leaves
     * them out, along with interactionType.
     */
    private int x_max_ccc;
    private int y_max_ccc;
    private int z_max_ccc;
    private int turn_tms;
    private int interactionType;


    public final int getAdHeight() {
        return adHeight;
    }

    public final void setAdHeight(int value) {
        adHeight = value;
    }

    public final void setUserDownTimeMillisecond(long value) {
        user_down_time_millisecond = value;
    }

    public final int getAdWidth() {
        return adWidth;
    }

    public final void setAdWidth(int value) {
        adWidth = value;
    }

    public final void setUserDownTimeSecond(long value) {
        user_down_time_second = value;
    }

    // 未设置的坐标（0）以 -999 返回
    public final int getCbAdownX() {
        int value = this.cb_adown_x;
        return value == 0 ? -999 : value;
    }

    public final void setCbAdownX(int value) {
        cb_adown_x = value;
    }

    public final void setUserUpTimeMillisecond(long value) {
        user_up_time_millisecond = value;
    }

    public final int getCbAdownY() {
        int value = cb_adown_y;
        return value == 0 ? -999 : value;
    }

    public final void setCbAdownY(int value) {
        cb_adown_y = value;
    }

    public final void setUserUpTimeSecond(long value) {
        user_up_time_second = value;
    }

    public final int getCbAupX() {
        int value = this.cb_aup_x;
        return value == 0 ? -999 : value;
    }

    public final void setCbAupX(int value) {
        cb_aup_x = value;
    }

    public final int getCbAupY() {
        int value = this.cb_aup_y;
        return value == 0 ? -999 : value;
    }

    public final void setCbAupY(int value) {
        cb_aup_y = value;
    }

    /**
     * A real coordinate of 0 cannot be told apart from an unset one: setCbDownX(0) followed by
     * getCbDownX() gives -999, while setCbDownX(12) gives 12. Callers that test for -999 will
     * never see a 0 from these getters.
     */
    public final int getCbDownX() {
        int value = this.cb_down_x;
        return value == 0 ? -999 : value;
    }

    public final void setCbDownX(int value) {
        cb_down_x = value;
    }

    public final int getCbDownY() {
        int value = this.cb_down_y;
        return value == 0 ? -999 : value;
    }

    public final void setCbDownY(int value) {
        cb_down_y = value;
    }

    public final int getCbUpX() {
        int value = this.cb_up_x;
        return value == 0 ? -999 : value;
    }

    public final void setCbUpX(int value) {
        cb_up_x = value;
    }

    public final int getCbUpY() {
        int value = this.cb_up_y;
        return value == 0 ? -999 : value;
    }

    public final void setCbUpY(int value) {
        cb_up_y = value;
    }

    public final int getInteractionType() {
        return interactionType;
    }

    public final void setInteractionType(int value) {
        interactionType = value;
    }

    public final int getTurnTms() {
        return turn_tms;
    }

    public final void setTurnTms(int value) {
        turn_tms = value;
    }

    /**
     * Turn values have no sentinel, so an unset turn_x reads back as 0.
     */
    public final int getTurnX() {
        return turn_x;
    }

    public final void setTurnX(int value) {
        turn_x = value;
    }

    public final int getTurnY() {
        return turn_y;
    }

    public final void setTurnY(int value) {
        turn_y = value;
    }

    public final int getTurnZ() {
        return turn_z;
    }

    public final void setTurnZ(int value) {
        turn_z = value;
    }

    public final long getUserDownTimeMillisecond() {
        return user_down_time_millisecond;
    }

    public final void setXMaxCcc(int value) {
        x_max_ccc = value;
    }

    public final long getUserDownTimeSecond() {
        return user_down_time_second;
    }

    public final void setYMaxCcc(int value) {
        y_max_ccc = value;
    }

    public final long getUserUpTimeMillisecond() {
        return user_up_time_millisecond;
    }

    public final void setZMaxCcc(int value) {
        z_max_ccc = value;
    }

    public final long getUserUpTimeSecond() {
        return user_up_time_second;
    }

    public final int getXMaxCcc() {
        return x_max_ccc;
    }

    @Override
    public final String toString() {
        // Builds the text from the raw fields rather than the getters, so unset coordinates print
        // as 0, not -999.
        StringBuilder sb = new StringBuilder("ClickTouchBean{user_down_time_second=");
        sb.append(user_down_time_second);
        sb.append(", user_down_time_millisecond=");
        sb.append(user_down_time_millisecond);
        sb.append(", user_up_time_second=");
        sb.append(user_up_time_second);
        sb.append(", user_up_time_millisecond=");
        sb.append(user_up_time_millisecond);
        sb.append(", adWidth=");
        sb.append(adWidth);
        sb.append(", adHeight=");
        sb.append(adHeight);
        sb.append(", cb_down_x=");
        sb.append(cb_down_x);
        sb.append(", cb_down_y=");
        sb.append(cb_down_y);
        sb.append(", cb_up_x=");
        sb.append(cb_up_x);
        sb.append(", cb_up_y=");
        sb.append(cb_up_y);
        sb.append(", cb_adown_x=");
        sb.append(cb_adown_x);
        sb.append(", cb_adown_y=");
        sb.append(cb_adown_y);
        sb.append(", cb_aup_x=");
        sb.append(cb_aup_x);
        sb.append(", cb_aup_y=");
        sb.append(cb_aup_y);
        sb.append(", turn_x=");
        sb.append(turn_x);
        sb.append(", turn_y=");
        sb.append(turn_y);
        sb.append(", turn_z=");
        sb.append(turn_z);
        sb.append(", turn_tms=");
        sb.append(turn_tms);
        sb.append('}');
        return sb.toString();
    }

    public final int getYMaxCcc() {
        return y_max_ccc;
    }

    public final int getZMaxCcc() {
        return z_max_ccc;
    }
}
