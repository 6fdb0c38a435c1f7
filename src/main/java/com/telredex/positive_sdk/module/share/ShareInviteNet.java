package com.telredex.positive_sdk.module.share;

/**
 * The invite-sharing API handed out by SeaHorseSdk.getAfShareInviteApi; it has no calls yet.
 */
public class ShareInviteNet {
}
