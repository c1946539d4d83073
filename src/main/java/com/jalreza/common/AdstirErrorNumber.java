package com.jalreza.common;

/**
 * 広告受信に失敗した場合によって渡されるエラーIDを操作するクラス<br/>
 */
public enum AdstirErrorNumber {
    /** 予期せぬエラー */
    UnKnown,
    
    /** 広告受信時に内部で失敗 */
    Internal,
    /** 広告がupdate出来ない */
    NoFill,
    /** 広告表示に失敗 */
    FailedToPlayback,
	
	/** 広告SPOTのIDが存在しない */
	InvalidSpot,
    /** 初期化エラー */
	DidNotInitialize,
    /** Mediation対象のアダプタが見つからない */
	MediationAdapterNotFound,
    /** Mediation対象のアダプタがタイムアウトを迎えた*/
    Timeout,
}
