package com.velmera.adx.hotfix;

/**
 * Holds a RewardDecoratorForDL as a RewardRegistry.RewardHost and declares no methods of its own.
 */
public final class ListenerAdapter implements RewardRegistry.RewardHost
{
    public final RewardDecoratorForDL source;

    public ListenerAdapter(RewardDecoratorForDL source){
        this.source= source;
    }
}
