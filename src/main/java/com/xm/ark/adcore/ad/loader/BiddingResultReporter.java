/*
 * Tells the loaders in a bidding round their outcome. The loser gets biddingECPMLoss, and the
 * winner gets biddingECPMWin, each with a reference winner. Each call happens only when that
 * loader is in bidding mode. Both methods return early on a null target loader. Only the loss
 * method is public; the win method is callable only within this package.
 */
package com.xm.ark.adcore.ad.loader;

import com.book.step.StringDecoder;

/**
 * 竞价结果上报工具类。
 */
public class BiddingResultReporter {
    private static final String logTagLoss = StringDecoder.decode("");
    private static final String logTagWin = StringDecoder.decode("");

    /**
     * 上报 BIDDING_LOSS。
     *
     * @param loser  竞价失败的 Loader（目标）
     * @param winner 竞价胜出的 Loader
     */
    public static void reportBiddingLoss(AdLoader loser, AdLoader winner) {
        StringDecoder.decode("");
        // A null loser makes the call a no-op.
        if (loser == null) {
            return;
        }
        // 若 winner 为 null，以 loser 自身为参照
        AdLoader w = winner != null ? winner : loser;
        // Loaders not in bidding mode receive no loss call.
        if (loser.isBiddingMode()) {
            loser.biddingECPMLoss(w);
            StringDecoder.decode("");
        } else {
            StringDecoder.decode("");
        }
    }

    /**
     * 赢家上报 BIDDING_WIN。
     *
     * @param adLoader        竞价获胜的 Loader（本方法的目标）
     * @param rawWinner       Winner
     * @param winnerWithPrice 竞价后的 Winner，优先使用
     */
    static void reportBiddingWin(AdLoader adLoader, AdLoader rawWinner, AdLoader winnerWithPrice) {
        StringDecoder.decode("");
        if (adLoader == null) {
            StringDecoder.decode("");
            return;
        }
        // winnerWithPrice is preferred. If both winners are null, biddingECPMWin receives null.
        AdLoader w = winnerWithPrice != null ? winnerWithPrice : rawWinner;
        // Only bidding-mode loaders get the win call; the other branch builds the same message
        // without it.
        if (adLoader.isBiddingMode()) {
            adLoader.biddingECPMWin(w);
            String message = StringDecoder.decode("")
                    + adLoader.getSource().getSourceType() + StringDecoder.decode("")
                    + adLoader.getSceneAdId() + StringDecoder.decode("") + adLoader.getPositionId()
                    + StringDecoder.decode("");
        } else {
            String message = StringDecoder.decode("")
                    + adLoader.getSource().getSourceType() + StringDecoder.decode("")
                    + adLoader.getSceneAdId() + StringDecoder.decode("") + adLoader.getPositionId()
                    + StringDecoder.decode("");
        }
    }
}
