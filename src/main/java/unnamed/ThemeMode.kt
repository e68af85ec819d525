package unnamed

//APP模式
enum class ThemeMode  {
    /**
     * FOLLOW_SYSTEM uses the system setting instead of forcing light or dark.
     */
    FOLLOW_SYSTEM,//跟随系统
    LIGHT, //亮色模式
    DARK  //深色模式
}
