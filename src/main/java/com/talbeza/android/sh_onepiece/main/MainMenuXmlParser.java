package com.talbeza.android.sh_onepiece.main;

public class MainMenuXmlParser {
}
