package com.tiktok.appevents.base;

/**
 * Stand-in for the TikTok Business SDK's standard event names (only those the SDK maps to).
 */
public enum EventName {
    LAUNCH_APP, LOGIN, SUBSCRIBE, CREATE_ROLE, SEARCH, CREATE_GROUP, ADD_PAYMENT_INFO, JOIN_GROUP,
    ACHIEVE_LEVEL, START_TRIAL, UNLOCK_ACHIEVEMENT
}
