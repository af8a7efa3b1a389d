package com.brasanix.ellidiss.communication;

import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Class permettant de gerer les pipes nommees
 *
 */
public class ChannelNamedPipe extends Channel
{
    protected String                     cSReadPipeName   = "";
    protected String                     cSWritePipeName  = "";

    protected FileOutputStream           coOutFile        = null;
    protected FileInputStream            coInFile         = null;

    /**
     * Constructeur par défaut de la classe
     */
    public ChannelNamedPipe()
    {
    } // end CTor

    /* (non-Javadoc)
     * @see com.brasanix.ellidiss.communication.Channel#startCommunication()
     */
    @Override
    public void startCommunication()
    {
        try
        {
            cSWritePipeName = Configuration.getString("/user/communication/pipe/write");
            cSReadPipeName  = Configuration.getString("/user/communication/pipe/read");

            System.out.println("Communication : Wait pipe "+cSWritePipeName);

            File fileOut = new File(cSWritePipeName); // open the fifo queue
            // Opening a FIFO for writing blocks until a reader opens the other end, hence the wait
            // message before it.
            coOutFile = new FileOutputStream(fileOut);

            System.out.println("Communication pipe OK : "+cSWritePipeName);

            // The reader thread starts only after the write pipe opens. On failure coOutFile stays
            // null and writeMessage drops messages without error.
            super.start();
        } catch(Exception ex) {

            System.out.println("Communication error : "+ex.getMessage());
            coOutFile = null;
        } // end try catch
    } // end startCommunication

    /* (non-Javadoc)
     * @see com.brasanix.ellidiss.communication.Channel#finalize()
     */
    @Override
    public void finalize()
    {
        try
        {
            coInFile.close();
            coOutFile.close();
        } catch(java.io.IOException ex) {

            System.out.println("Communication error : "+ex.getMessage());
        } // end try catch
    } // end finalize

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        try
        {
	        coInFile = new FileInputStream(cSReadPipeName);
	
	        ReadableByteChannel in          = Channels.newChannel(coInFile);
	        ByteBuffer          buffer      = ByteBuffer.allocate(100);
	
	        while( true )
	        { // Read
	
	            int liRead = in.read(buffer);
	            if( liRead < 0 )
	            { // The writer closed its end: wait for the next writer
	
	                coInFile.close();
	                coInFile = new FileInputStream(cSReadPipeName);
	                in       = Channels.newChannel(coInFile);
	            }
	            else if( liRead > 0 )
	            { // Read
	
	                buffer.flip();
	
	                StringBuffer s = new StringBuffer();
	                // Each read is treated as one message, so text longer than 100 bytes arrives
	                // split; the LF is removed below, e.g. "ping\n" (5 bytes) gives "ping".
	                for( int i = 0; i < buffer.remaining(); i++ )
	                { // Get message
	
	                    s.append((char)buffer.get(i));
	                } // end for
	
	                buffer.clear();
	
	                fireMessage(s.toString().replaceAll("\\n", ""));
	            } // end if
	        } // end while
        }
        catch(IOException ex)
        {

            System.out.println("Communication error : "+ex.getMessage());
        } // end try catch
    } // end run

    /* (non-Javadoc)
     * @see com.brasanix.ellidiss.communication.Channel#writeMessage(java.lang.String)
     */
    @Override
    public void writeMessage(String pSMessage) throws IOException
    {
        try
        {
            if( coOutFile != null )
            { // Send message in the stream

                WritableByteChannel out = Channels.newChannel(coOutFile);
                // Every outgoing message ends with CR, LF and NUL. The buffer size equals the
                // character count, which matches the byte count only for ASCII text.
                pSMessage += "\r\n\0";

                ByteBuffer buffer = ByteBuffer.allocate(pSMessage.length());
                buffer.clear();
                buffer.put(pSMessage.getBytes("US-ASCII"));
                buffer.flip();
                out.write(buffer);
            } // end if
        } catch(IOException ex) {

            System.out.println("Communication error : "+ex.getMessage());
        } // end try catch
    } // end writeMessage

    /**
     * Diffuse le message recu aux listeners de communication
     */
    protected void fireMessage(String pSMessage)
    {
        Object[]           laoListeners = coListeners.getListenerList();
        CommunicationEvent loEvent      = null;

        // EventListenerList stores (class, listener) pairs and is walked backwards, so the last
        // listener added is notified first. All listeners share one event.
        for( int i=laoListeners.length-2; i>=0; i-=2 )
        { // Diffuse to the listeners

            if( laoListeners[i] == ICommunicationListener.class )
            { // OK

                if( loEvent==null )
                { // Create only when necessary

                    loEvent =  new CommunicationEvent(this, pSMessage);
                } // end if

                ((ICommunicationListener)laoListeners[i+1]).onEventReceived(loEvent);
            } // end if
        } // end for
    } // end fireMessage
} // end class
