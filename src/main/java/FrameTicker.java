public final class FrameTicker
{
    private final int frameTime;
    
    // when the current frame should end
    private long frameEnd = 0;
    
    public FrameTicker(int framesPerSecond)
    {
        frameTime = 1000 / framesPerSecond;
    }
    
    // расписание кадров начинается сейчас
    public void reset()
    {
        frameEnd = System.currentTimeMillis();
    }
    
    public void beginFrame()
    {
        frameEnd += frameTime;
    }
    
    // False once the frame's time is used up: the loop runs behind and skips drawing to catch up.
    public boolean isFrameDue()
    {
        return System.currentTimeMillis() < frameEnd;
    }
    
    // досыпаем остаток кадра
    public void endFrame()
    {
        long rest = frameEnd - System.currentTimeMillis();
        
        if (rest > 0)
        {
            try
            {
                Thread.sleep(rest);
            }
            catch (InterruptedException e)
            {
                
            }
        }
    }
}
