package com.velmera.adx.hotfix;

/**
 * Holds a RewardDecoratorForDL as a RewardDownloadController.RewardHost and declares no methods of
 * its own.
 */
public final class RewardHostAdapter implements RewardDownloadController.RewardHost
{
    /**
     * RewardDownloadListener casts its host back to this class to reach source.
     */
    public final RewardDecoratorForDL source;

    public RewardHostAdapter(RewardDecoratorForDL source){
        this.source= source;
    }
}
