package com.dalrito.sodahome;

/** Result screen of the two-player games: a draw. */
public class PkResultruler extends PkResult {
    {
        winner = "Draw";
    }
}
