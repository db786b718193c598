package com.velmera.adx.hotfix;

/**
 * Holds a RewardDecoratorForDL as a RewardDownloadController.RewardHost and declares no methods of
 * its own.
 */
public final class ListenerAdapter implements RewardDownloadController.RewardHost
{
    public final RewardDecoratorForDL source;

    public ListenerAdapter(RewardDecoratorForDL source){
        this.source= source;
    }
}
