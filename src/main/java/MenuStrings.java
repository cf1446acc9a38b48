public final class MenuStrings
{
    // пункты меню в порядке команд
    public static final String[] LC_MENU = {"ПРОДОЛЖИТЬ", "НОВАЯ ИГРА", "РЕКОРДЫ", "НАСТРОЙКИ", "ПОМОЩЬ", "ОБ ИГРЕ"};
}
