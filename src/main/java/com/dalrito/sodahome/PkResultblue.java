package com.dalrito.sodahome;

/** Winner screen of the two-player games: blue won. */
public class PkResultblue extends PkResult {
    {
        winner = "Blue wins";
    }
}
