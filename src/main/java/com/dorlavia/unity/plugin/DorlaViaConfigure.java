/*
 * Holds the fixed values the plugin shares: Base64 image data, a fallback error page, a platform
 * tag, a forum address, a view size, a user-facing connection message, a screenshot file name and
 * a bridge name. Each member is a public static final constant. Any class in the package can read
 * it without creating an instance, and none can change it at run time.
 */
package com.dorlavia.unity.plugin;

public class DorlaViaConfigure {
    /**
     * Base64 text kept as a string; nothing here decodes it, so a reader must Base64-decode it
     * before using it as image bytes.
     */
    public static final String BUTTON_CLOSE =
        "iVBORw0KGgoAAAANSUhEUgAAAHgAAAB4CAMAAAAOusbgAAAAn1BMVEUAAAA3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzegoKDY2NiJiYnw8PBdXV2hoaHFxcU8PDxHR0fd3d16enr///83NzeRPU1IAAAAKHRSTlMA8/tkUu/lvT4cEAYCy9Ncr6Wf48fFq2xIODYuIBYAz52FsXRyTomFq0oNigAAAAlwSFlzAAAOxAAADsQBlSsOGwAAA9pJREFUaIHF22d72jAQAGAbT/ZeSQiZbZM2Yfj+/2+rDTh437CM7rOS9wFs6XQ6GQY3Or71PPYGrmMCmI478MbPlt9h/xtWdNdvL1MojOnL27rbjLqxFmYxGoc5sjaq1Y7ltarVc7Q8S+W3fjdBPmvqc0/u1Kg9e0ZXzzGze7XZR3vAZaMY2I/1XL8vYaPo+zXY9ljKRjFuC9nekvFIFYW5FP3UD/N6bBTzB747dOq7AM6QyXafVLBRPLEm0rb4Yc5Hn/GM3bvqXAD3nuquaj7N2TBXNNcmLQecaNkUd6jcDWXCw63+855k9DOvGnFDGfmd7xU/V9cwK5/tttL3KB1uxfvcVThv5KNfPocpmyeL46nMHTbrApS8VA9K1qOqcApXyZ6C9ReLeVFmsGzeBVjm3XZjb3AyzPw7tbiFC7DIuv5tXIBM1vvY6NSRjH4607dv5QKk1qmeaJ8ii0HylXq/nQvwnoDRueNzT/yvx3/okPnVvcPG/gkONPkY/MXl6/55goz8CgKafAwH4vIkdjvIpBW5JPl4GojKZlytsCguQT5eBqKydYG9ylG774Amx24QHBHYO7sbJLEkynQXWhvKN02UGW78XY/QcQSZ5cIocruEjAeVeS44UcK5poxEZKYLsA7hV9LISpntwivpJ8Zkvnv6kUvqwHRZ4MI0nC/Jg0tkiQvQ4SRbhbLMDVMvdPqoloVuOIU8c4bnZKkLvwxenTQji10YI0tTtSx3wwVqy/yLhPwpd2FrsIsPV7mGC67B3xTnZIELjiHYJGZkiQumIfmrlCxyAUQw7D5+3E+ZC5KvOvn+UjP9bJiChyvlSmWH/zplXKHssieQnCuTt9wpM+l+1JA95iKRWhfIe4yCGPOWxcx6VEP+zUoEcuugXLZ4dabcOiiWfUayV7juS+UOPb0tyTdk8pSe0JfmOSJ5RN7CVORXEvmVummrzOsE8pq4TUXySbZsdmkbczSP5cojWimCkD8zZYtUfCHl7Sz5UnxBFyhS3s6RPVqBjbhfYMhxga26pLg7kNykjCSAPyVFpIi6P5Dcq/yFjPspomJl47NMyJ/PMuYmysbGDJdJeXsko+6McTSwPxD3C7tv1E0dDaCHITuaSxmYOgzRdvxzwwOvbaa1TdcRn75DTX3HuNoOrm9yVD8rbOLT1Zygrx2j8QaUSZmrr+VGW5ORvrYqfY1k+lrn9DUL6muP1NcQqq8FVl/Tr742Z0NbY7ehppV9Jmhl19e8H0a7Vga4kF5XiMLnl7Mvsa1zQcPQdyXF0HYJ5xR6rh2dQtNFq1PouVp2Dj2X6eJQdH3wPzlP2zP5UkLaAAAAAElFTkSuQmCC";

    /**
     * A complete offline page with its image inlined as a data URI, so it shows without any
     * network. The 200 px image is centred by placing its top-left corner at 50% of the body and
     * then pulling it back by half its size, 100 px on each axis. For a 640 by 1056 view, that
     * puts the corner at 220, 428. The viewport meta turns off user zoom.
     */
    public static final String HTML_ERROR = "" +
        "<html>" +
            "<meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\">" +
            "<style type=\"text/css\">" +
            "body {margin: 0;padding:0; height:100%; background-color:#DADAD2}" +
            "img {position:absolute; width:200px; height: 200px; top:50%; left:50%; margin-top:-100px; margin-left:-100px;}" +
            "</style>" +
            "<body>" +
                "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAQAAABNTyozAAAEOElEQVR4AezXMwAdZhhA0a+2bduestScao5FtBRT3cbmEtu2PcW2bRsntv3wn326240kSZIkSZIkSZIkSZIkSZLM5UZPecPXflFcJbU000k/Q4w32zJbbLLcbBMM0VcnzdRSWXFFve8RF0ducpGnfKui/lY7HZtN0UVlhb3jARdGdnOhJ32rkkHWORvWGqSy7zyZdak8pYi2VjlXVminqKci07nMR+pZ6HxZqI6PXBqZx5U+1cQamWC1pj7JmEyu8pkW1ss0y1TxTJxfntHIeplsqIKujvPBO3rIDmvU9GqcO672g9GyzXBfuSjONk+rZrVsNU1Bl8fZ4lEtZb+FfnNVnGluU90WuWKZv1wXZ4or/G+NXLPK/y6P0+UC31ogV83xnQvi1ClgtFw3WoE4Fe7VRL5o5u6Tnc6/rJdP1vvL5XFivGyqcyqOwrk12WsncuUVbCMvA7FVJVfE0XnNNMjbQDDNa3EkLlfGVvI+EFuVdWkczIsmA1IgmODF2E9Bm0iBDrJRwdjJVVpACnQELVwV+pICHVXf8IINKdBRbPBCRPg8BTqKz2M3FVKgI6gQe7lQzxToED1dGPu5zlTJflNdFwfzmNWAZLXH4nDesw3JNu/FkfkDyR9xdNrId23iWFxhtHw22hVxbO6xVL5a6p7t7dwhTGNBFIXhQzbNGtQmFbVoNAqHT+oqsRUVGETFGgSiBoHCVeLq8AmqBo9FVKBQCAL58WKATnjnze3M59WRf3Kvvscx79TonWP9DDNqNNPPsaQ2S22DAWtqsmag7TBkQy02DLU1YylSgrH65GFSxUAT5WOx8wMtlMFcipRgqj4ZzKVICZbqk8FeipRgqD45/KVICfbqk4/5zg001+9itVMDrZTPX4qUYKg+OfylSAmG6pPDX4qU0Fv1ycc0/EBTdYub0APdOE6878MOdM8fz2uAp5ADPfFPHhzyGm6gVw7lwzjcQGN5cRlqoEu5scddmIHu2JMf+zyGGOiRffWDA16KH+iFA/WHEz6KHuiDE/WL86IHOlf/uC12oNtSnuI8FDnQA39VBkY8FzfQMyOVgyPeihrojSOVhdOiBjpVebguZqBrGRlKkRL81cdfivwD+aqPrxQpwV99/KXIPdBY5eOit4Eu5OcoRUrwVJ/IpchQfSKXIkP1CV+K/NXHiDNczuTnL0X+6hO/FPmrjxsjNnRpw0ixpQ8aPEcEATDxHxEEwxVduFJ86YMG/xGBi+GgwXBEYGA4aDAcEfgZDhrSRwTR8b/z1xHRsTIeERgYDhoMRwQGhoMGwxGBgeGgwXBEUD5m5JipHizZ1lI1YcA6/3VEFRiy6fh1hGooRfGrj6EUTVQvFt28jqigFMWpPoZSFL76GEpR/OpjKEXp6tMw/+Z1RMMqevUxlKLo1cdQiqJXH0Mp+rL6NEyZqmmapmmapmmapqncJ8nFcOBPO3+JAAAAAElFTkSuQmCC\" />" +
            "</body>" +
        "</html>";

    public static final String PLATFORM = "AOS";
    public static final String URL_DORLAVIA_FORUM = "https://forum.gamehub.example";

    /**
     * Fixed view size in pixels, 640 wide by 1056 tall, a height 1.65 times the width.
     */
    public static final int VIEW_WIDTH = 640;
    public static final int VIEW_HEIGHT = 1056;

    /**
     * Text shown to users, not a code; changing it changes what they read.
     */
    public static final String INFO_MSG_INTERNET = "Please check your internet connection";

    /**
     * One fixed name rather than a generated one, so anything written under it replaces the
     * earlier file of that name in the same folder.
     */
    public static final String SCREENSHOT_FILE_NAME = "pn_screenshot.jpg";

    public static final String ANDROID_BRIDGE = "PlayXIE";
}
