/*
 * Runs three TCP servers on one host, each with its own selector and thread: a data server and an
 * acknowledge server that send text to their clients, and a command server that reads lines from
 * its clients. startCommunication takes the host and ports from the configuration and from
 * command-line tokens, then binds the servers and starts their threads. Strings given to
 * writeMessage and writeAcknowledge pass through the Data and Acknowledge forwarders into a
 * worker's queue. The worker drains the queue, ends each entry with CR LF and sends the batch to
 * every connected client. The command worker passes each line it reads to fireReceiveEvent. The
 * shared flag cbActive keeps all three loops running until stopChannel clears it and closes the
 * selectors.
 */
package com.brasanix.ellidiss.communication;

import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Communication channel implementation for socket.
 *
 */

public class ChannelSocket extends Channel {
        
    /** Host address*/
    protected InetAddress coHostAddress;
    
    /** Command port number*/
    protected int ciPortCommand=0;
    
    /** Data port number*/
    protected int ciPortData=0;
    
    /** Acknowledge port number*/
    protected int ciPortAcknowledge=0;
     
    /** Communication channel status*/
    protected boolean cbActive=true;
                  
    /** Server data communication worker*/
    public ServerDataWorker coServerDataWorker = null;
    /** Server acknolwedge communication worker*/
    public ServerAcknowledgeWorker coServerAcknowledgeWorker = null;

    /** Data forwarder*/
    Data coData = new Data();

    /** Acknowledge forwarder*/
    Acknowledge coAcknowledge = new Acknowledge();

    /** Selectors of the data, command and acknowledge servers*/
    protected List<Selector> coSelectors = new ArrayList<Selector>();
        
    /**Default constructor*/
    public ChannelSocket()
    {
        super();
    }
    
    /**
     * connection_worker inner class which represents data worker.
     */            
    private class ServerDataWorker implements Runnable {
    

        /** Waiting data selector*/
        protected java.nio.channels.Selector coDataSelector;
        
        /** Server socket channel*/
        protected java.nio.channels.ServerSocketChannel dataServerSocketChannel;    
        
        /**Data queue*/
        public BlockingQueue<String> coDataQueue =new LinkedBlockingQueue<String>();
        
        /**Array of socketchannels*/
        public ArrayList<SocketChannel> coClients=new ArrayList<SocketChannel>();
        
        /**Waiting data state*/
        protected boolean cbWait=false;
        
        /**Paused data state*/
        protected boolean cbPaused=false;
        
        /**
         * Takes the selector and bound server channel that startCommunication prepared. The server
         * is already registered on the selector, so run() accepts connections from its first
         * select().
         */
        public ServerDataWorker(java.nio.channels.Selector poSelector, java.nio.channels.ServerSocketChannel poServerSocketChannel)
        {
             coDataSelector=poSelector;
             dataServerSocketChannel=poServerSocketChannel;
        }  
        
        /**
         * Adding data to queue.
         *
         * @param pSData data.
         * 
         */
        public void addData(String pSData)
        {
            // Data added while no client is connected is dropped rather than queued, so a client
            // that connects later gets only data added after it joins coClients.
            if(coClients.size()!=0){ 
                coDataQueue.add(pSData);
                // A paused worker is not woken, so the entry stays queued.
                if (cbWait && !cbPaused) {
                    cbWait=false;
                    synchronized(this){
                        this.notify();
                    }
                }
            }
        }
        
        /**Pause data */
        public void pause() {
            // Pausing has no effect while no client is connected. The flag is read only when the
            // worker decides whether to sleep, so a batch that has already been drained is still
            // sent.
            if(!cbPaused && coClients.size()!=0){
                cbPaused=true;
            }
        }
        
        /**Resume data*/
        public void resume() {
            // Clearing the flag does not notify. A worker asleep on a pause goes on only when the
            // next addData finds cbWait set, and then every queued entry goes out in one batch.
            if(cbPaused && coClients.size()!=0){
                cbPaused=false;
            }
        }
       
        
        
        /**
           * Workers data thread.
           * 
           */
        @Override
        public synchronized void run() {
            StringBuilder lSBuffer=new StringBuilder();
            String str2Send=new String("");
            ByteBuffer bufferTest = ByteBuffer.allocate(1);
            while(cbActive) {
                try {
                    
                    // A client registered for OP_WRITE makes select() return as soon as its socket
                    // can be written. With clients connected, the loop is therefore paced by
                    // wait() below rather than by select().
                    coDataSelector.select();
                    Iterator<SelectionKey> iter = coDataSelector.selectedKeys().iterator();
                    SelectionKey key;
                    SocketChannel client;
                    while(iter.hasNext()){
                        key = iter.next();
                        // The selector never empties its selected-key set itself, so a key that is
                        // not removed would be handled again on the next pass.
                        iter.remove();
                        // Only accept events are acted on. The read and write readiness of clients
                        // is ignored here, because every client is served in the loop below on
                        // each pass.
                        if(key.isAcceptable()) {
                            client=dataServerSocketChannel.accept();
                            client.configureBlocking(false);
                            client.register(coDataSelector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                            coClients.add(client);
                        }
                    }

                    str2Send="";
                    // Drains under the same lock that Data.add holds, so no entry is added halfway
                    // through a drain. Queued "A" and "B" become "A CR LF B CR LF", sent as one
                    // write.
                    synchronized(coDataQueue){
                        if (coDataQueue.size()!=0){
                            lSBuffer.setLength(0);
                            while(coDataQueue.size()!=0){
                                lSBuffer.append(coDataQueue.poll()).append((char)13).append((char)10);
                            }
                            str2Send=lSBuffer.toString();
                        }
                    }
                    // Every client gets the same batch. If every client has dropped by now, the
                    // drained batch is discarded.
                    for (SocketChannel client1 : coClients) {
                        try {
                            client1.read(bufferTest);
                            if(str2Send.length()!=0){
                                // getBytes() encodes with the platform default charset.
                                byte[] bytes = str2Send.getBytes();
                                ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
                                buffer.put(bytes);
                                buffer.flip();
                                // On a non-blocking channel, write may send only part of the
                                // buffer, so it is repeated until no bytes remain. While the peer
                                // is not reading, this spins.
                                while (buffer.hasRemaining()) {
                                    client1.write(buffer);
                                }
                            }
                        } catch (IOException e) {
                            // An I/O error closes and drops this client. The loop then stops,
                            // because removing from coClients inside the for-each would make its
                            // next step throw, and clients after it in the list are not sent this
                            // batch.
                            client1.close();
                            coClients.remove(client1);
                            break;
                        }
                    }
                    // The worker sleeps only while at least one client is connected. With none, it
                    // goes back to select(), which blocks until a connection is accepted. Because
                    // run() is synchronized, wait() releases this worker's monitor so that
                    // notify() in addData can get it. cbWait is set under the queue lock, so data
                    // added since the drain is sent at once instead of waiting for later data, and
                    // only addData clears it (a wake-up without it waits again). An add that
                    // clears it before wait() holds the queue lock until it can notify, so the
                    // worker waits once whatever cbWait reads then.
                    boolean lbWait;
                    synchronized(coDataQueue){
                        lbWait = cbWait = coClients.size()!=0 && (coDataQueue.isEmpty() || cbPaused);
                    }
                    if (lbWait) do {
                        wait();
                    } while (cbWait);
                } catch(Exception ex) {
                    // Any other exception is printed and the loop runs again while cbActive holds.
                    // Once stopChannel closes the selector, select() throws, control lands here
                    // and the cleared flag ends the loop.
                    System.out.println("Communication error : "+ex.getMessage());                               
               }
           }
        }
    }
    
    /**
     * Inner class which forwards data to the data worker.
     */            
    private class Data {
    

        Data()
        {}
        
        /**
         * Adding data to queue.
         *
         * @param pSData data.
         * 
         */
        public void add(String pSData)
        {
            // Holds the same queue lock that the worker takes while draining. Without a worker
            // (the channel failed to start) the data is discarded.
            if(coServerDataWorker == null) return;
            // The Data forwarder takes this lock before addData checks the worker's clients and
            // queues the entry.
            synchronized(coServerDataWorker.coDataQueue){
                coServerDataWorker.addData(pSData);
            }
        }
    }
            
    /**
     * connection_worker inner class which represents acknolwedge worker.
     */            
    public class ServerAcknowledgeWorker implements Runnable {

        /** Waiting acknowledge selector*/
        protected java.nio.channels.Selector coAcknowledgeSelector;

        /** Server socket channel*/
        protected java.nio.channels.ServerSocketChannel acknowledgeServerSocketChannel;

        /**Acknowledge queue*/
        public BlockingQueue<String> coAcknowledgeQueue =new LinkedBlockingQueue<String>();

        /**Array of socketchannels*/
        public ArrayList<SocketChannel> coClients=new ArrayList<SocketChannel>();
          
        /**Waiting acknowledge state*/
        protected boolean cbWait=false;

        /**
         * Takes the acknowledge server's selector and bound channel, which are used in the same
         * way as in the data worker.
         */
        public ServerAcknowledgeWorker(java.nio.channels.Selector poSelector, java.nio.channels.ServerSocketChannel poServerSocketChannel)
        {
             coAcknowledgeSelector=poSelector;
             acknowledgeServerSocketChannel=poServerSocketChannel;
        }  

        /**
         * Adding acknolwedge to queue.
         *
         * @param pSAcknowledge aknowledge.
         * 
         */
        public void addAcknowledge(String pSAcknowledge){
            // As in addData, acknowledges added with no client are dropped. There is no pause
            // state here, so a waiting worker is always woken.
            if(coClients.size()!=0){ 
                coAcknowledgeQueue.add(pSAcknowledge);
                if (cbWait){
                    cbWait=false;
                    synchronized(this){
                        this.notify();
                    }
                }
            }
        }

        
            
        /**
           * Workers acknowledge thread.
           * 
           */
        @Override
        public synchronized void run() {
            StringBuilder lSBuffer=new StringBuilder();
            String str2Send=new String("");
            ByteBuffer bufferTest = ByteBuffer.allocate(1);
            while(cbActive) {
                try {
                    
                    // Same accept, drain and broadcast steps as the data worker. Each acknowledge
                    // is sent to every client followed by CR LF.
                    coAcknowledgeSelector.select();
                    Iterator<SelectionKey> iter = coAcknowledgeSelector.selectedKeys().iterator();
                    SelectionKey key;
                    SocketChannel client;                   
                    while(iter.hasNext()){
                        key = iter.next();
                        iter.remove();
                        if(key.isAcceptable()) {
                            client=acknowledgeServerSocketChannel.accept();
                            client.configureBlocking(false);
                            client.register(coAcknowledgeSelector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                            coClients.add(client);
                        }
                    }
                    
                    str2Send="";
                    synchronized(coAcknowledgeQueue){
                        if (coAcknowledgeQueue.size()!=0){
                            lSBuffer.setLength(0);
                            while(coAcknowledgeQueue.size()!=0){
                                lSBuffer.append(coAcknowledgeQueue.poll()).append((char)13).append((char)10);
                            }
                            str2Send=lSBuffer.toString();
                        }
                    }
                    for (SocketChannel client1 : coClients) {
                        try {
                            client1.read(bufferTest);
                            if(str2Send.length()!=0){
                                byte[] bytes = str2Send.getBytes();
                                ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
                                buffer.put(bytes);
                                buffer.flip();
                                while (buffer.hasRemaining()) {
                                    client1.write(buffer);
                                }
                            }
                        } catch (IOException e) {
                            client1.close();
                            // As in the data worker, the failing client is closed and removed, and
                            // the rest of the list misses this batch.
                            coClients.remove(client1);
                            break;
                        }
                    }
                    // As in the data worker: an acknowledge added since the drain is sent at once.
                    boolean lbWait;
                    synchronized(coAcknowledgeQueue){
                        // With no pause state, the worker sleeps only when a client is connected
                        // and nothing is queued.
                        lbWait = cbWait = coClients.size()!=0 && coAcknowledgeQueue.isEmpty();
                    }
                    if (lbWait) do {
                        wait();
                    } while (cbWait);
                } catch(Exception ex) {
                    System.out.println("Communication error : "+ex.getMessage());                               
                }
           }
        }
        
    }
    
    /**
     * Inner class which forwards acknowledges to the acknowledge worker.
     */            
    private class Acknowledge {

        Acknowledge()
        {}
        
        /**
         * Adding acknowledge to queue.
         *
         * @param pSAcknowledge acknowledge.
         * 
         */
        public void add(String pSAcknowledge)
        {
            // Without a started acknowledge worker, the acknowledge is discarded. The lock taken
            // next is the one the worker drains under.
            if(coServerAcknowledgeWorker == null) return;
            synchronized(coServerAcknowledgeWorker.coAcknowledgeQueue){
                coServerAcknowledgeWorker.addAcknowledge(pSAcknowledge);
            }
        }
    }
        
    /**
     * socket_worker inner class which represents command worker.
     */            
    private class ServerCommand implements Runnable
    {
        /**Command selector*/
        private java.nio.channels.Selector commandSelector;

        /**Server socket channel*/
        private java.nio.channels.ServerSocketChannel commandServerSocketChannel;

        /**
         * Keeps the command server's selector and bound channel. This worker is referenced only by
         * its thread, and stopChannel reaches it through coSelectors.
         */
        public ServerCommand(java.nio.channels.Selector poSelector, java.nio.channels.ServerSocketChannel poServerSocketChannel) {
            commandSelector=poSelector;
            commandServerSocketChannel=poServerSocketChannel;

        }
        
        /**
           * Workers command thread.
           * 
           */
        @Override
        public void run() {
            // Each client maps to a builder holding the part of a line read so far, so a line
            // split across reads is joined before it is passed on.
            HashMap<SocketChannel,StringBuilder> clients=new HashMap<SocketChannel,StringBuilder>();
            char c;        
            int i,r;
            // One 256-byte buffer serves all clients. Each read takes at most 256 bytes, and the
            // rest is read on a later pass.
            ByteBuffer buffer = ByteBuffer.allocate(256);
            while(cbActive) {
                try {
                    SelectionKey key;
                    int readyChannels=0;
                    readyChannels=commandSelector.select();
                    // Passes with no ready key are skipped. After stopChannel closes the selector,
                    // select() throws, the empty outer catch absorbs it and the cleared cbActive
                    // ends the loop.
                    if(readyChannels == 0 || !commandSelector.isOpen()) continue;
                    Set<SelectionKey> selectedKeys = commandSelector.selectedKeys();
                    Iterator<SelectionKey> iter = selectedKeys.iterator();
                    SocketChannel client;
                    while(iter.hasNext()){
                        key = iter.next();
                        // A failed accept is printed and the other keys are still handled. Clients
                        // are registered only for reads, since this server never writes back.
                        if(key.isAcceptable()) {
                            try{
                                client=commandServerSocketChannel.accept();
                                client.configureBlocking(false);
                                client.register(commandSelector, SelectionKey.OP_READ);
                                clients.put(client, new StringBuilder());
                            }catch(Exception ex){
                                System.out.println("[RUN_COMMAND_02] Communication error : "+ex.getMessage());
                            }
                        } else
                        if(key.isReadable()) {
                            client=(SocketChannel)key.channel();
                            try{
                                if(clients.containsKey(client)){
                                    // rewind sets the position to zero, so each read fills the
                                    // buffer from the start, and get(i) with i below r sees only
                                    // this read's bytes.
                                    buffer.rewind();
                                    // End of stream is turned into an IOException, so the handler
                                    // below closes and forgets the client.
                                    if((r=client.read(buffer))==-1){
                                        throw new IOException();
                                    }
                                    for(i=0;i<r;i++) {
                                        c=(char)buffer.get(i);
                                        // A CR or LF ends the line: the gathered text goes to
                                        // fireReceiveEvent and the builder is emptied. Reading "go
                                        // CR LF" fires "go" once, because the LF is skipped below.
                                        // Two end characters within one read count as one ending,
                                        // so two LFs in a row fire one line. When a CR LF pair is
                                        // split across reads, the second character fires an empty
                                        // string.
                                        if(c == 13 || c == 10) {
                                            fireReceiveEvent(clients.get(client).toString());
                                            clients.get(client).setLength(0);
                                            // Skip the second character of a two-character line ending
                                            if(i+1 < r) {
                                                char next=(char)buffer.get(i+1);
                                                if(next == 13 || next == 10)i++;
                                            }
                                        } else {
                                            clients.get(client).append(c);
                                        }
                                    }
                                }
                            }catch(IOException ex){
                                client.finishConnect();
                                // Closing the channel cancels its key, so the dropped client no
                                // longer shows up in select results.
                                client.close();
                                clients.remove(client);
                                System.out.println("Unknowed exception 0 : "+ex.getMessage());
                            }catch(Exception ex){
                                // Any other exception is printed and the client stays connected.
                                System.out.println("Unknowed exception 1 : "+ex.getMessage());
                            }
                        }
                        // Every handled key, accept or read, is removed so that it is not
                        // processed again on the next pass.
                        iter.remove();
                    }
                }catch(Exception e){
                    
                }
            }
        }
        
    }
    
    /**
    * Start Channel communication.    
    * 
    * 
    */
    @Override
    public void startCommunication() {
        // Any failure stops the remaining steps, closes the servers already started and leaves
        // the workers null, so that the channel then discards what is written to it.
        try {
            // Configuration values come first, and the command-line tokens host=, portData=,
            // portCommand= and portAcknowledge= override them. The substring index equals the
            // prefix length, so portData=9000 sets the data port to 9000. A bad number throws
            // NumberFormatException, which reaches the catch below before any server starts.
            String lSHost=Configuration.getString("/user/communication/socket/host");
            ciPortData=Configuration.getInt("/user/communication/socket/port_data");
            ciPortCommand=Configuration.getInt("/user/communication/socket/port_command");
            ciPortAcknowledge=Configuration.getInt("/user/communication/socket/port_acknowledge");
            List<String> loTokens = Configuration.getCommandLineExtraTokens();
            for(String loToken : loTokens) { 
                if(loToken.startsWith("host=")) {
                    lSHost = loToken.substring(5);
                }
                if(loToken.startsWith("portData=")) {
                    ciPortData = Integer.parseInt(loToken.substring(9));
                }
                if(loToken.startsWith("portCommand=")) {
                    ciPortCommand = Integer.parseInt(loToken.substring(12));
                }
                if(loToken.startsWith("portAcknowledge=")) {
                    ciPortAcknowledge = Integer.parseInt(loToken.substring(16));
                }
            }
            
            // A missing host or "localhost" becomes the loopback address. Any other name is
            // resolved by getByName, which throws if the name is unknown.
            if(lSHost==null || "localhost".equals(lSHost)) {
                lSHost = "127.0.0.1";
            }
            //Get the InetAddress object for the provided host name.
            coHostAddress = InetAddress.getByName(lSHost);
            //Connect Socket Data
            int ops;
            // Zero means no port was given. The defaults are 8901 for data, 8900 for command and
            // 8899 for acknowledge.
            if(ciPortData == 0) {
                ciPortData=8901;
            }  
            System.out.println("Communication : socket server data "+coHostAddress+":"+ciPortData); 
            Selector selectorData = Selector.open();  
            // The selector is recorded before binding, so a failed bind still lets stopChannel
            // close it.
            coSelectors.add(selectorData);
            System.out.println("Data selector open : "+selectorData.isOpen());  
                   
            ServerSocketChannel serverSocketChannelData = ServerSocketChannel.open();  
            serverSocketChannelData.socket().bind(new InetSocketAddress(coHostAddress,ciPortData));
            // register requires a non-blocking channel; a blocking one makes it throw
            // IllegalBlockingModeException. validOps of a server channel is OP_ACCEPT only.
            serverSocketChannelData.configureBlocking(false);  
            ops = serverSocketChannelData.validOps();  
            serverSocketChannelData.register(selectorData, ops, null);    
            coServerDataWorker=new ServerDataWorker(selectorData,serverSocketChannelData);
            Thread loThreadData = new Thread(coServerDataWorker,"ThreadServerData");
            // The data thread is already running when the later servers bind. If one of them
            // fails, the catch stops it through stopChannel.
            loThreadData.start();
            //Connect Socket Command
            if(ciPortCommand == 0) {
                ciPortCommand=8900;
            }  
            System.out.println("Communication : socket server command "+coHostAddress+":"+ciPortCommand);    
            Selector selectorCommand = Selector.open();
            coSelectors.add(selectorCommand);
            
            System.out.println("Command selector open : "+selectorCommand.isOpen());         
            ServerSocketChannel serverSocketChannelCommand = ServerSocketChannel.open();  
            serverSocketChannelCommand.socket().bind(new InetSocketAddress(coHostAddress,ciPortCommand)); 
            serverSocketChannelCommand.configureBlocking(false);  
            ops = serverSocketChannelCommand.validOps();  
            serverSocketChannelCommand.register(selectorCommand, ops, null);   
            ServerCommand loServerCommand = new ServerCommand(selectorCommand,serverSocketChannelCommand); 
            Thread loThreadCommand = new Thread(loServerCommand,"ThreadServerCommand");
            loThreadCommand.start();
            //Connect Socket Acknowledge
            if(ciPortAcknowledge == 0) {
                ciPortAcknowledge=8899;
            }  
            System.out.println("Communication : socket server acknowledge"+coHostAddress+":"+ciPortAcknowledge); 
            Selector selectorAcknowledge = Selector.open();  
            coSelectors.add(selectorAcknowledge);
            System.out.println("Acknowledge selector open : "+selectorAcknowledge.isOpen());  
            ServerSocketChannel serverSocketChannelAcknowledge = ServerSocketChannel.open();  
            serverSocketChannelAcknowledge.socket().bind(new InetSocketAddress(coHostAddress,ciPortAcknowledge)); 
            serverSocketChannelAcknowledge.configureBlocking(false);  
            ops = serverSocketChannelAcknowledge.validOps();  
            serverSocketChannelAcknowledge.register(selectorAcknowledge, ops, null);    
            coServerAcknowledgeWorker=new ServerAcknowledgeWorker(selectorAcknowledge,serverSocketChannelAcknowledge);
            Thread loThreadAcknowledge = new Thread(coServerAcknowledgeWorker,"ThreadServerAcknowledge");
            loThreadAcknowledge.start();
        } 
        catch (Exception ex) {
            System.out.println("[STARTCOMMUNICATION_MAIN] Communication error : "+ex.getMessage());
            // stopChannel closes every selector recorded so far, together with the channels
            // registered on them. Clearing the workers then makes later writes be discarded.
            stopChannel();
            coServerDataWorker = null;
            coServerAcknowledgeWorker = null;
        }
    }
            
    /**
     * Does nothing, so closing is left to stopChannel.
     */
    @Override
    public void finalize() {
    }
    
    /**
    * Stop Channel communication.    
    * 
    * 
    */
    public void stopChannel() {        
        // Workers check this flag only at the top of their loops, so a thread blocked in select()
        // or wait() is woken: closing its selector, with the servers and clients registered on it,
        // ends select(), and a notify ends wait().
        cbActive = false;
        // Closes every channel registered on each selector (servers and clients), then the
        // selector itself. An IOException on one selector is printed and the next one is still
        // closed.
        for (Selector loSelector : coSelectors) {
            try {
                for (SelectionKey loKey : loSelector.keys()) {
                    loKey.channel().close();
                }
                loSelector.close();
            } catch (IOException ex) {
                System.out.println("Communication error : "+ex.getMessage());
            }
        }
        // Selectors are closed first because a worker in select() holds its own monitor for all of
        // run(). Without that, this block would wait until the worker next calls wait(). Clearing
        // cbWait ends the do-while around wait(), and the loop then sees cbActive false.
        if (coServerDataWorker != null) {
            synchronized(coServerDataWorker){
                coServerDataWorker.cbWait=false;
                coServerDataWorker.notify();
            }
        }
        if (coServerAcknowledgeWorker != null) {
            synchronized(coServerAcknowledgeWorker){
                coServerAcknowledgeWorker.cbWait=false;
                coServerAcknowledgeWorker.notify();
            }
        }
    }
    
    /**
    * Run.    
    * 
    * 
    */
    @Override
    public void run() {
        
    }
    
    /**
     * Write message to data queue.
     *
     * @param pSMessage message.
     * 
     */
    @Override
    public void writeMessage(String pSMessage) throws IOException {
        // Until startCommunication has run, and after it failed, the message is discarded.
        synchronized(coData){       
            coData.add(pSMessage);
        }
    }
         
    /**
     * Write message to acknowledge queue.
     *
     * @param pSMessage message.
     * 
     */
    @Override
    public void writeAcknowledge(String pSMessage) throws IOException {
        synchronized(coAcknowledge){       
            // Same as writeMessage, but for the acknowledge worker.
            coAcknowledge.add(pSMessage);
        }
    }         
    
    /**
    * Pause communication.    
    * 
    * 
    */
    @Override
    public synchronized void pauseCommunication() {
        // Only the data stream can be paused; acknowledges keep flowing. Both methods lock the
        // channel, so pause and resume calls are serialized with each other.
        if (coServerDataWorker != null) coServerDataWorker.pause();
    }   
            
    /**
    * Resume communication.    
    * 
    * 
    */
    @Override
    public synchronized void resumeCommunication() {
        if (coServerDataWorker != null) coServerDataWorker.resume();
    }
        
}
