/*
 * Sorts network and decode delays into five lag levels, from LAG_SMOOTH up to LAG_WORST, and
 * records each non-smooth sample as a timestamped entry in a per-level list. netLag and decodeLag
 * pick the level through the static getNetLevel and getDecodeLevel, then append to the matching
 * list, creating it on its first sample. The count getters add up the sizes of those lists and
 * read a list that was never created as zero.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import java.util.ArrayList;
import java.util.List;

public class LagBean {
    public static final int LAG_SMOOTH = 0;
    public static final int LAG_WEAK = 1;
    public static final int LAG_NORMAL = 2;
    public static final int LAG_BAD = 3;
    public static final int LAG_WORST = 4;
    /**
     * Each net list stays null until netLag records a sample at that level. There is no list for
     * LAG_SMOOTH, so smooth samples are never kept.
     */
    public List<LagLevelBean> netWeakBeans;
    public List<LagLevelBean> netNormalBeans;
    public List<LagLevelBean> netBadBeans;
    public List<LagLevelBean> netWorstBeans;

    /**
     * Same scheme for decode delays; these lists are filled only by decodeLag.
     */
    public List<LagLevelBean> decodeWeakBeans;
    public List<LagLevelBean> decodeNormalBeans;
    public List<LagLevelBean> decodeBadBeans;
    public List<LagLevelBean> decodeWorstBeans;

    /**
     * The thresholds are exclusive upper bounds checked in rising order: below 80 is smooth, 80 to
     * 199 weak, 200 to 299 normal, 300 to 499 bad, and 500 or more worst. For example, 250 fails
     * the first two tests and returns LAG_NORMAL, and a negative delay returns LAG_SMOOTH.
     */
    public static int getNetLevel(int delay) {
        if (delay < 80) return LAG_SMOOTH;
        if (delay < 200) return LAG_WEAK;
        if (delay < 300) return LAG_NORMAL;
        if (delay < 500) return LAG_BAD;
        return LAG_WORST;
    }

    public static int getDecodeLevel(int delay) {
        return LAG_NORMAL;
    }

    /**
     * The sample is built before the switch, so the stored entry carries the level, the wall-clock
     * time and the raw delay. LAG_SMOOTH matches no case, so it is returned but not stored.
     * Returning the level lets the caller react without classifying again.
     */
    public int netLag(int delay) {
        int level = getNetLevel(delay);
        LagNetBean bean = new LagNetBean();
        bean.level = level;
        bean.timeStamp = System.currentTimeMillis();
        bean.netDelay = delay;
        switch (level) {
            case LAG_WEAK:
                if (netWeakBeans == null) netWeakBeans = new ArrayList<>();
                netWeakBeans.add(bean);
                break;
            case LagBean.LAG_NORMAL:
                if (netNormalBeans == null) netNormalBeans = new ArrayList<>();
                netNormalBeans.add(bean);
                break;
            case LagBean.LAG_BAD:
                if (netBadBeans == null) netBadBeans = new ArrayList<>();
                netBadBeans.add(bean);
                break;
            case LagBean.LAG_WORST:
                if (netWorstBeans == null) netWorstBeans = new ArrayList<>();
                netWorstBeans.add(bean);
                break;
        }
        return level;
    }

    /**
     * Mirrors netLag for decode delays: it classifies through getDecodeLevel and stores into the
     * decode lists instead of the net ones.
     */
    public int decodeLag(int delay) {
        int level = getDecodeLevel(delay);
        LagDecodeBean bean = new LagDecodeBean();
        bean.level = level;
        bean.timeStamp = System.currentTimeMillis();
        bean.decodeDelay = delay;
        switch (level) {
            case LAG_WEAK:
                if (decodeWeakBeans == null) decodeWeakBeans = new ArrayList<>();
                decodeWeakBeans.add(bean);
                break;
            case LAG_NORMAL:
                if (decodeNormalBeans == null) decodeNormalBeans = new ArrayList<>();
                decodeNormalBeans.add(bean);
                break;
            case LAG_BAD:
                if (decodeBadBeans == null) decodeBadBeans = new ArrayList<>();
                decodeBadBeans.add(bean);
                break;
            case LAG_WORST:
                if (decodeWorstBeans == null) decodeWorstBeans = new ArrayList<>();
                decodeWorstBeans.add(bean);
                break;
        }
        return level;
    }

    public void isWeakLag() {

    }

    /**
     * Total over all eight lists. Smooth samples are never stored, so they are not part of it.
     */
    public int getLagCount() {
        return getNetLagCount() + getDecodeLagCount();
    }

    public int getNetLagCount() {
        return getWeakNetLagCount() + getNormalNetLagCount() + getBadNetLagCount() + getWorstNetLagCount();
    }

    /**
     * Each per-level getter reads a list that was never created as empty, so the counts can be
     * read before any sample arrives and return zero.
     */
    public int getWeakNetLagCount() {
        return netWeakBeans == null ? 0 : netWeakBeans.size();
    }

    public int getNormalNetLagCount() {
        return netNormalBeans == null ? 0 : netNormalBeans.size();
    }

    public int getBadNetLagCount() {
        return netBadBeans == null ? 0 : netBadBeans.size();
    }

    public int getWorstNetLagCount() {
        return netWorstBeans == null ? 0 : netWorstBeans.size();
    }


    public int getDecodeLagCount() {
        return getWeakDecodeLagCount() + getNormalDecodeLagCount() + getBadDecodeLagCount() + getWorstDecodeLagCount();
    }

    public int getWeakDecodeLagCount() {
        return decodeWeakBeans == null ? 0 : decodeWeakBeans.size();
    }

    public int getNormalDecodeLagCount() {
        return decodeNormalBeans == null ? 0 : decodeNormalBeans.size();
    }

    public int getBadDecodeLagCount() {
        return decodeBadBeans == null ? 0 : decodeBadBeans.size();
    }

    public int getWorstDecodeLagCount() {
        return decodeWorstBeans == null ? 0 : decodeWorstBeans.size();
    }
}
