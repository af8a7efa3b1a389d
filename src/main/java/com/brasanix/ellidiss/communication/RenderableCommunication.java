/*
 * Writes the simulation state as text into the Writer that the render context supplies, but only
 * while the display_only_communication setting is on. On the first render for each entity root,
 * findEntities walks the tree and fills the thread, resource, per-thread variable and per-thread
 * port collections, plus one chronogram per thread and port. Each render then rebuilds the
 * variable and resource event lists from the events held by Communication and updates the
 * thread-state map. It appends characters to each thread chronogram and to each port under a
 * listed thread, then writes the VARIABLES, RESOURCES and THREADS sections. Collections and
 * chronograms persist between renders, so each call advances the rows.
 */
package com.brasanix.ellidiss.communication;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.MessageEvent;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.ellidiss.entity.port.dataPort.DataPort;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.variable.Variable;
import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RenderableCommunication extends DefaultRenderable<Communication>
{
	/**
	 * Threads in the order the tree walk met them; the THREADS section is written in this order.
	 */
	protected ArrayList<SimpleThread> coThreadsList = new ArrayList<SimpleThread>();
	/**
	 * Filled from THREAD_STATE_* event messages, with every thread starting as suspended. The
	 * chronogram characters come from each thread's own getState, not from this map.
	 */
	protected HashMap<IEntity, EThreadState> coThreadsState = new HashMap<IEntity, EThreadState>();
	/**
	 * Variables keyed by their nearest enclosing thread; variables outside any thread are not
	 * kept.
	 */
	protected HashMap<IEntity, ArrayList<Variable>> coThreadVariables = new HashMap<IEntity, ArrayList<Variable>>();
	/**
	 * Ports keyed by their nearest enclosing thread. Ports with no enclosing thread go under a
	 * null key, which the THREADS section never reads.
	 */
	protected HashMap<IEntity, ArrayList<Port>> coThreadPorts = new HashMap<IEntity, ArrayList<Port>>();
	/**
	 * Length of the longest thread id, used as the padding width for thread ids and port names.
	 */
	protected int ciThreadIdMaxLenght = 0;

	protected ArrayList<String> coInstructionEvents = new ArrayList<String>();
	protected ArrayList<String> coVariableEvents = new ArrayList<String>();
	protected ArrayList<String> coResourceEvents = new ArrayList<String>();

	protected ArrayList<SimpleResource> coResourcesList = new ArrayList<SimpleResource>();
	protected HashMap<IEntity, String> coResourcesValue = new HashMap<IEntity, String>();

	/**
	 * One row of state characters per thread and per port, keyed by entity and trimmed to the
	 * chronogram window on each render.
	 */
	protected HashMap<IEntity, StringBuilder> coChronograms = new HashMap<IEntity, StringBuilder>();

	/**
	 * Root the lists above were filled for: a load, boot or auto-reload builds a new root.
	 */
	protected IEntity coRoot = null;

	/**
	 * Depth-first walk of everything below poParent, which itself is not examined. It only adds
	 * entries, so the collections must be cleared before it runs for a new root.
	 */
	protected void findEntities(IEntity poParent)
	{
		for (IEntity loChild : poParent.getEntityChildren()) {
			if (loChild instanceof SimpleThread) {
				coThreadsList.add((SimpleThread) loChild);
				coThreadsState.put(loChild, EThreadState.THREAD_STATE_SUSPENDED);
				coChronograms.put(loChild, new StringBuilder());
				
				ciThreadIdMaxLenght = Math.max(ciThreadIdMaxLenght, loChild.getId().length());
			}

			// Nearest SimpleThread strictly above the child, found by climbing getParent, so a
			// thread never owns itself; null when there is none.
			IEntity loChildOf = null;
			IEntity loParent = loChild.getParent();

			while (loParent != null) {
				if (loParent instanceof SimpleThread) {
					loChildOf = loParent;
					break;
				}

				loParent = loParent.getParent();
			}

			if (loChild instanceof SimpleResource) {
				coResourcesList.add((SimpleResource) loChild);
				coResourcesValue.put(loChild, "-");
			}

			if (loChild instanceof Variable) {
				if (loChildOf != null) {
					ArrayList<Variable> loVariables = null;
					if (coThreadVariables.containsKey(loChildOf))
						loVariables = coThreadVariables.get(loChildOf);
					else
						loVariables = new ArrayList<Variable>();

					loVariables.add((Variable) loChild);
					// The list is put back even when it already existed; this is harmless, because
					// it is the same object.
					coThreadVariables.put(loChildOf, loVariables);
				}
			}

			if (loChild instanceof Port) {
				coChronograms.put(loChild, new StringBuilder());

				ArrayList<Port> loPorts = null;
				if (coThreadPorts.containsKey(loChildOf))
					loPorts = coThreadPorts.get(loChildOf);
				else
					loPorts = new ArrayList<Port>();

				loPorts.add((Port) loChild);
				coThreadPorts.put(loChildOf, loPorts);
			}

			// The recursion covers the whole subtree, and its depth equals the depth of the tree.
			findEntities(loChild);
		}
	}

	public RenderableCommunication(Communication poCommunication)
	//								==================================
	{
		super(poCommunication);

		// The attached rendering has type "Text", and its render casts the context's graphics
		// object to a Writer.
		this.attachRendering(new IRendering()
			{
				@Override
				public String getType()
				{
					return "Text";
				}

				@Override
				public IRenderableObject getObject()
				{
					return RenderableCommunication.this;
				}

				@Override
				public void render(IRenderContext poContext)
				{
					// With the setting off, nothing is written and no state changes, so the
					// chronograms do not advance.
					if (Configuration.getBoolean("/user/scheduler/display_only_communication", true)) {
						// An IOException from the Writer lands in the empty catch and ends this
						// render, leaving later sections unwritten.
						try {
							Writer loWriter = (Writer) poContext.getGraphics();
							
							// Entities are discovered lazily, on the first render of each model
							// (root): the lists of the previous model are dropped first.
							if (coRoot != Entity.getRoot()) {
								coRoot = Entity.getRoot();
								coThreadsList.clear();
								coThreadsState.clear();
								coThreadVariables.clear();
								coThreadPorts.clear();
								coResourcesList.clear();
								coResourcesValue.clear();
								coChronograms.clear();
								ciThreadIdMaxLenght = 0;
								RenderableCommunication.this.findEntities(coRoot);
							}

							// The event lists are rebuilt on every render, so they show only the
							// events Communication holds at that moment.
							RenderableCommunication.this.coInstructionEvents.clear();
							RenderableCommunication.this.coVariableEvents.clear();
							RenderableCommunication.this.coResourceEvents.clear();
							for (MessageEvent e : Communication.getInstance().coEventsRender) {
								// The 9 characters cut are "VARIABLE " here and "RESOURCE " below.
								// For example, the message "VARIABLE x=3" from entity t1 becomes
								// "t1 x=3".
								if (e.cSMessage.indexOf("VARIABLE ") == 0) {
									RenderableCommunication.this.coVariableEvents.add(((IEntity) e.getSource()).getId() + " "+ e.cSMessage.substring(9));
								}
								if (e.cSMessage.indexOf("RESOURCE ") == 0) {
									RenderableCommunication.this.coResourceEvents.add(((IEntity) e.getSource()).getId() + " "+ e.cSMessage.substring(9));
								}

								// Only events whose source is a thread found by the walk change
								// the map. THREAD_DISPATCH-prefixed messages, THREAD_COMPLETE and
								// any unmatched text leave the state as it was.
								if (coThreadsState.containsKey(e.getSource())) {
									if ((e.cSMessage.indexOf("THREAD_DISPATCH") != 0) && !"THREAD_COMPLETE".equals(e.cSMessage)) {
										if ("THREAD_STATE_SUSPENDED".equals(e.cSMessage)) {
											RenderableCommunication.this.coThreadsState.put((IEntity) e.getSource(), EThreadState.THREAD_STATE_SUSPENDED);
										} else if ("THREAD_STATE_RUNNING".equals(e.cSMessage)) {
											RenderableCommunication.this.coThreadsState.put((IEntity) e.getSource(), EThreadState.THREAD_STATE_RUNNING);
										} else if ("THREAD_STATE_READY".equals(e.cSMessage)) {
											RenderableCommunication.this.coThreadsState.put((IEntity) e.getSource(), EThreadState.THREAD_STATE_READY);
										} else if ("THREAD_STATE_AWAITING_RETURN".equals(e.cSMessage)) {
											RenderableCommunication.this.coThreadsState.put((IEntity) e.getSource(), EThreadState.THREAD_STATE_AWAITING_RETURN);
										} else if ("THREAD_STATE_AWAITING_RESOURCE".equals(e.cSMessage)) {
											RenderableCommunication.this.coThreadsState.put((IEntity) e.getSource(), EThreadState.THREAD_STATE_AWAITING_RESOURCE);
										}
									}
								}
							}

							// Each listed thread gets exactly one character per render.
							for (SimpleThread loThread : RenderableCommunication.this.coThreadsList) {
								StringBuilder loChronogram = RenderableCommunication.this.coChronograms.get(loThread);
								
								// The oldest characters are trimmed before one is appended. With
								// the default window of 50, the row grows to 51 characters and
								// stays at 51; a lowered window shortens it at once.
								while (loChronogram.length() > Configuration.getInt("/user/chronogram/window-size", 50))
									loChronogram.deleteCharAt(0);

								// The character stays blank for any state the switch does not
								// list.
								char state = ' ';

								switch (loThread.getState()) {
								case THREAD_STATE_NONE:
									state = '#';
									break;
								case THREAD_STATE_READY:
									state = '_';
									break;
								case THREAD_STATE_RUNNING:
									state = '|';
									break;
								case THREAD_STATE_AWAITING_RESOURCE:
									state = '~';
									break;
								case THREAD_STATE_AWAITING_RETURN:
									state = '*';
									break;
								case THREAD_STATE_SUSPENDED:
									state = '.';
									break;
								}

								loChronogram.append(state);
							}

							
							loWriter.write("VARIABLES\n");							
							for (String event : RenderableCommunication.this.coVariableEvents) {
								StringBuilder lSBuffer = new StringBuilder(" ");
								lSBuffer.append(event).append("\n");
								loWriter.write(lSBuffer.toString());
								loWriter.flush();
							}
							

							loWriter.write("RESOURCES\n");
							// Resource lines show each resource's current lock flag rather than
							// resource events.
							for (SimpleResource loResource : RenderableCommunication.this.coResourcesList) {
								StringBuilder lSBuffer = new StringBuilder(" ");
								lSBuffer.append(loResource.getId()).append(" ").append((loResource.isLock() ? "lock" : "unlock")).append("\n");
								loWriter.write(lSBuffer.toString());
								loWriter.flush();
							}

							loWriter.write("THREADS\n");
							for (SimpleThread loThread : RenderableCommunication.this.coThreadsList) {
								StringBuilder lSBuffer = new StringBuilder();
								// Thread row: the id padded to ciThreadIdMaxLenght, a space, then
								// the chronogram.
								lSBuffer.append(StringUtil.rightPadding(loThread.getId(), ' ', RenderableCommunication.this.ciThreadIdMaxLenght)).append(" ").append(RenderableCommunication.this.coChronograms.get(loThread));
								lSBuffer.append("\n");
								if (RenderableCommunication.this.coThreadPorts.containsKey(loThread)) {
									ArrayList<Port> loPorts = RenderableCommunication.this.coThreadPorts.get(loThread);

									for (Port loPort : loPorts) {
										StringBuilder loChronogram = RenderableCommunication.this.coChronograms.get(loPort);

										while (loChronogram.length() > Configuration.getInt("/user/chronogram/window-size", 50))
											loChronogram.deleteCharAt(0);

										// A port shows "." unless a rule below sets other text.
										// The text comes from the port parameter and can add more
										// than one character to the row.
										String state = ".";
										
										if (loPort instanceof EventPort) {
											EventPort loEventPort = (EventPort)loPort;
											if(loEventPort.isEnable()) {
												
												if ((loEventPort instanceof EventPortIn) || (loEventPort instanceof EventDataPortIn)) {
		
													// An input event port shows its buffered count as
													// one digit; with 10 or more entries buffered, the
													// dot stays.
													if (loEventPort.getBufferedParameters().size() < 10)
														state = Integer.toString(loEventPort.getBufferedParameters().size());
												}
												
												else if (loEventPort instanceof EventPortOut) {
													EventPortOut loEventPortOut = (EventPortOut)loEventPort;
													// An output event port shows its parameter text. An
													// event-data output whose parameter parses to 10 or
													// more becomes "+", and a non-numeric parameter
													// keeps its text.
													state = loEventPortOut.getParameter();
		
													if (loPort instanceof EventDataPortOut){
														try {
															if (Double.valueOf(state) < 10){
																state = loEventPortOut.getParameter();
															}else{
																state = "+";
															}
	
														}catch (Exception e) {
														}
															
													}
												}
											}
										}
										
										if (loPort instanceof DataPort) {
											DataPort loDataPort = (DataPort) loPort;
											if (loDataPort.isEnable()) {
												if (loDataPort instanceof DataPortOut) {
													DataPortOut loDataPortOut = (DataPortOut) loDataPort;
													state = loDataPortOut.getParameter();
												}
												if (loDataPort instanceof DataPortIn) {
													DataPortIn loDataPortIn = (DataPortIn) loDataPort;
													state = loDataPortIn.getParameter();
												}
												// Data ports keep one character: the parameter "7"
												// shows 7, while "12" shows +. A disabled data port
												// shows ".".
												if(state.length() > 1)
													state = "+";
											}else{
												state = ".";
											}
										}

										loChronogram.append(state);
										// Port row: the name with a space on each side, padded to
										// the thread id width, then its chronogram.
										lSBuffer.append(StringUtil.leftPadding(" "+loPort.getName() + " ", ' ', RenderableCommunication.this.ciThreadIdMaxLenght)).append(" ").append(RenderableCommunication.this.coChronograms.get(loPort));
										lSBuffer.append("\n");
									}
								}
								if (RenderableCommunication.this.coThreadVariables.containsKey(loThread)) {
									ArrayList<Variable> loVariables = RenderableCommunication.this.coThreadVariables.get(loThread);

									for (Variable loVariable : loVariables) {
										// All variables of the thread go on one line, each written
										// as parent.name=value.
										lSBuffer.append(" v->").append(loVariable.getParent().getName()).append(".").append(loVariable.getName()).append("=").append(loVariable.getValue());
									}
								}
								
								lSBuffer.append("\n");
								// Errors follow on their own line, each preceded by a space. A
								// thread with no variables or errors still gets both line breaks.
								List<String> loErrors = loThread.getErrors();
								
								for (String loError : loErrors) {
									lSBuffer.append(" ").append(loError);
								}
								
								lSBuffer.append("\n");
								
								loWriter.write(lSBuffer.toString());
								loWriter.flush();
							}
							
						} catch (IOException e) {
							
						}
					}
				}
			});
	}
}
