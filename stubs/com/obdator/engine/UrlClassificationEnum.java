package com.obdator.engine;

/**
 * Stand-in for the engine SDK's URL classes (com.obdator, outside code).
 */
public enum UrlClassificationEnum {
    InIgnoreList
}
