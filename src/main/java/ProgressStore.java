import javax.microedition.rms.RecordStore;

public final class ProgressStore
{
    // очки только что законченной игры (0 - нет)
    public static int lastScore = 0;
    
    // есть ли сохраненная игра в MPOOL.Progress
    public static boolean hasProgress(boolean createIfNecessary)
    {
        boolean saved = false;
        
        try
        {
            RecordStore r = RecordStore.openRecordStore("MPOOL.Progress", createIfNecessary);
            
            saved = r.getNumRecords() > 0;
            
            r.closeRecordStore();
        }
        catch (Exception e)
        {
            
        }
        
        return saved;
    }
}
