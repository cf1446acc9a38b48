public final class MenuTables
{
    // начальные кадры мячей выделения: строки 0..15 картинки ballsout.png
    public static final int[] BALLS_STARTS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    
    // команды пунктов меню: с "продолжить" (0) и без него (1)
    public static final int[][] MENU = {{0, 1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}};
    
    // The y of the first item per start: the list is centred between the logo (ending at y 58)
    // and the soft keys, counting the 18 px that the balls reach below an item.
    public static final int[] MENU_YS = {81, 88};
}
