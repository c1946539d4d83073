/*
 * A non-instantiable holder for one shared static array, null until something assigns it.
 */
package com.talbeza.android.sh_onepiece.game;

/**
 * ゲーム画面の起動に使う情報
 */
public final class GameStarter {

    private GameStarter() {
    }

    /**
     * 起動できるゲーム画面のActivityクラス名（R.array.game_list）。最初に使うときに読み込む。
     */
    public static String[] gameList = null;
}
