/*
 * Streams decoded Ogg audio into up to 20 AudioTrack slots from one polling thread. Each pass
 * walks helper.soundSlots: a started slot without a track gets a decoder and a track set up from
 * the decoder's 4-byte header, a slot whose paused flag is set is kept playing and topped up with
 * decoded bytes, and a slot marked stopped is torn down. Between passes the thread sleeps 10 ms,
 * or blocks on lock while paused is true. The running flag is polled after every slot and every
 * pass, so clearing it ends the thread within one slot's work.
 */
package com.ixrator.psengine;

import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import app.engine.AudioPlayer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

final class AudioThread implements Runnable {
	final NativeHelper helper;
	/**
	 * Read without the lock, hence atomic; clearing it ends run().
	 */
	AtomicBoolean running;
	/**
	 * Read under lock; while true, run() pauses playing tracks and waits on lock, so clearing it
	 * needs a notify on lock to wake the thread.
	 */
	boolean paused;
	final Object lock;
	/**
	 * Direct buffer shared by every slot: it receives the decoder header and each chunk of decoded
	 * PCM, so only one slot uses it at a time.
	 */
	ByteBuffer buffer;
	/**
	 * Zero-filled at allocation and never written, so writing from it plays silence; used on API
	 * 21+, fallbackBuffer below that.
	 */
	ByteBuffer secondBuffer;
	byte[] fallbackBuffer;
	/**
	 * Staging copy of decoded bytes for devices before API 21, where the byte-array write is used.
	 */
	byte[] copyBuffer;

	@Override
	public final void run() {
		String msg = "Audiothread created";
		// An interrupted sleep jumps back here and logs msg, which by then reads "Interupted 2."
		// instead of the creation message.
		restart:
		while(true) {
			Log.d("PSEngine", msg);
			while(true) {
				for(int i=0; i<20; i++) {
					if(this.helper.soundSlots[i].started.get()) {
						if(this.helper.soundSlots[i].track == null) {
							this.buffer.rewind();
							// A 0 from decoder setup clears started, so the slot is skipped until
							// something starts it again.
							if(NativeHelper.OggInitDecoder(i, this.buffer) == 0) {
								this.helper.soundSlots[i].started.set(false);
								continue;
							}
							this.helper.soundSlots[i].loopCount = 0;
							// Header layout: byte 0 is the channel count (1 selects mono), byte 1
							// is compared with 8 to pick 8-bit or 16-bit PCM, bytes 2-3 form a
							// big-endian rate, e.g. 0xAC, 0x44 gives 44100.
							this.helper.soundSlots[i].bufferSize = this.buffer.get(0) & 255;
							this.helper.soundSlots[i].sampleRate = this.buffer.get(1) & 255;
							this.helper.soundSlots[i].frameSize = (this.buffer.get(2) & 255) << 8;
							this.helper.soundSlots[i].frameSize |= this.buffer.get(3) & 255;
							AudioPlayer audioSlot = this.helper.soundSlots[i];
							// bitsPerSample ends as bytes per frame: the channel count, doubled
							// for 16-bit, so stereo 16-bit gives 4.
							audioSlot.bitsPerSample = audioSlot.bufferSize;
							// 4 = mono, 12 = stereo channel mask
							int channelConfig = 4;
							if(audioSlot.bufferSize != 1) {
								channelConfig = 12;
							}

							audioSlot.bufferSize = channelConfig;
							// sampleRate is reused as the AudioTrack encoding argument: 3 for
							// 8-bit, 2 for 16-bit.
							if(this.helper.soundSlots[i].sampleRate == 8) {
								this.helper.soundSlots[i].sampleRate = 3;
							}
							else {
								this.helper.soundSlots[i].sampleRate = 2;
								audioSlot.bitsPerSample *= 2;
							}

							// frameSize goes in as the rate in Hz, bufferSize as the channel mask
							// and sampleRate as the encoding; the track buffer is maxHandles
							// bytes, which the free-space math below assumes.
							this.helper.soundSlots[i].track = new AudioTrack(3, this.helper.soundSlots[i].frameSize, this.helper.soundSlots[i].bufferSize, this.helper.soundSlots[i].sampleRate, NativeHelper.maxHandles, 1);
							this.helper.soundSlots[i].writtenFrames.set(0L);
							this.helper.soundSlots[i].endTime = -1L;
							this.helper.soundSlots[i].lastWriteTime = 0L;
						}

						if(this.helper.soundSlots[i].paused.get()) {
							// position is read as a volume in millionths, e.g. 500000 gives 0.5;
							// startTime caches it so the volume is set only on change.
							if(this.helper.soundSlots[i].startTime != this.helper.soundSlots[i].position.get()) {
								this.helper.soundSlots[i].startTime = (long) this.helper.soundSlots[i].position.get();
								float volume = (float) this.helper.soundSlots[i].startTime / 1000000.0F;
								if(Build.VERSION.SDK_INT >= 21) {
									this.helper.soundSlots[i].track.setVolume(volume);
								}
								else {
									this.helper.soundSlots[i].track.setStereoVolume(volume, volume);
								}
							}

							// 3 is PLAYSTATE_PLAYING; this also restarts tracks the pause branch
							// below paused.
							if(this.helper.soundSlots[i].track.getPlayState() != 3) {
								boolean playing = false;
								if(this.helper.soundSlots[i].track.getState() != 0) {
									try {
										this.helper.soundSlots[i].track.play();
										playing = true;
									} catch(Exception ignored) {
									}
								}

								if(!playing) {
									this.helper.soundSlots[i].track.release();
									this.helper.soundSlots[i].loopCount++;
									// A track that will not start is rebuilt on later passes up to
									// 99 times; the 100th failure frees the decoder and clears
									// started.
									if(this.helper.soundSlots[i].loopCount < 100) {
										this.helper.soundSlots[i].track = new AudioTrack(3, this.helper.soundSlots[i].frameSize, this.helper.soundSlots[i].bufferSize, this.helper.soundSlots[i].sampleRate, NativeHelper.maxHandles, 1);
										this.helper.soundSlots[i].writtenFrames.set(0L);
										this.helper.soundSlots[i].endTime = -1L;
										this.helper.soundSlots[i].lastWriteTime = 0L;
										continue;
									}

									this.helper.soundSlots[i].track.release();
									this.helper.soundSlots[i].track = null;
									NativeHelper.OggFreeDecoder(i);
									this.helper.soundSlots[i].started.set(false);
									continue;
								}
							}

							long headPosition = (long) this.helper.soundSlots[i].track.getPlaybackHeadPosition();
							// Milliseconds played, since frameSize holds the rate: 44100 frames at
							// 44100 Hz gives 1000.
							this.helper.soundSlots[i].writtenFrames.set(1000L * headPosition / (long) this.helper.soundSlots[i].frameSize);
							long playedBytes = headPosition * (long) this.helper.soundSlots[i].bitsPerSample;
							// Once playback reaches endTime, the byte total at end of stream, the
							// slot is torn down below in this same pass.
							if(this.helper.soundSlots[i].endTime >= 0L && this.helper.soundSlots[i].endTime <= playedBytes) {
								this.helper.soundSlots[i].stopped.set(true);
							}
							else {
								long freeSpace = (long) NativeHelper.maxHandles;
								// lastWriteTime minus playedBytes is what the track still holds:
								// with maxHandles 20000, 30000 written and 16000 played, 6000
								// bytes fit.
								long available = freeSpace - (this.helper.soundSlots[i].lastWriteTime - playedBytes);
								if(available <= freeSpace) {
									freeSpace = available;
								}

								if(freeSpace > 0L) {
									this.buffer.rewind();
									long readBytes = NativeHelper.OggRead(i, (int) freeSpace, this.helper.soundSlots[i].channelCount, this.buffer);
									if(readBytes > freeSpace) {
										readBytes = freeSpace;
									}

									int written;
									if(Build.VERSION.SDK_INT >= 21) {
										// Mode 1 is non-blocking, so the track may accept fewer
										// bytes than offered.
										written = this.helper.soundSlots[i].track.write(this.buffer, (int) readBytes, 1);
									}
									else {
										this.buffer.get(this.copyBuffer, 0, (int) readBytes);
										written = this.helper.soundSlots[i].track.write(this.copyBuffer, 0, (int) readBytes);
									}

									long writtenBytes = (long) written;
									// A short write after a full read shrinks freeSpace too, so it
									// is not taken for end of stream; a short read still is.
									if(writtenBytes != readBytes) {
										if(readBytes == freeSpace) {
											freeSpace = writtenBytes;
										}

										readBytes = writtenBytes;
									}

									AudioPlayer slot = this.helper.soundSlots[i];
									slot.lastWriteTime += readBytes;
									if(readBytes < freeSpace) {
										// end of stream: remember where it ends and fill the rest with silence
										if(slot.endTime < 0L) {
											slot.endTime = slot.lastWriteTime;
										}

										long padding = freeSpace - readBytes;
										if(Build.VERSION.SDK_INT >= 21) {
											this.secondBuffer.rewind();
											written = this.helper.soundSlots[i].track.write(this.secondBuffer, (int) padding, 1);
										}
										else {
											written = this.helper.soundSlots[i].track.write(this.fallbackBuffer, 0, (int) padding);
										}

										// The silence is counted in lastWriteTime so the
										// queued-byte math stays right, while endTime still marks
										// where real audio stopped.
										this.helper.soundSlots[i].lastWriteTime += (long) written;
									}
								}
							}
						}

						if(this.helper.soundSlots[i].stopped.get()) {
							// stop() runs only on an initialized track; release, decoder free and
							// clearing started always follow.
							if(this.helper.soundSlots[i].track.getState() == 1) {
								this.helper.soundSlots[i].track.stop();
							}

							this.helper.soundSlots[i].track.release();
							this.helper.soundSlots[i].track = null;
							NativeHelper.OggFreeDecoder(i);
							this.helper.soundSlots[i].started.set(false);
						}

						if(!this.running.get()) {
							Log.d("PSEngine", "Audiothread destroyed");
							return;
						}
					}
				}

				if(!this.running.get()) {
					Log.d("PSEngine", "Audiothread destroyed");
					return;
				}

				synchronized(this.lock) {
					if(this.paused) {
						Log.d("PSEngine", "Audiothread paused");

						for(int i=0; i<20; i++) {
							// On resume, the play-state check above restarts these tracks.
							if(this.helper.soundSlots[i].started.get() && this.helper.soundSlots[i].track != null && this.helper.soundSlots[i].track.getPlayState() == 3) {
								this.helper.soundSlots[i].track.pause();
							}
						}

						while(this.paused) {
							try {
								this.lock.wait();
							}
							catch (InterruptedException e) {
								Log.d("PSEngine", "Interupted 1.");
							}
						}

						Log.d("PSEngine", "Audiothread resumed");
						if(!this.running.get()) {
							Log.d("PSEngine", "Audiothread destroyed");
							return;
						}
					}
				}

				if(!this.running.get()) {
					Log.d("PSEngine", "Audiothread destroyed");
					return;
				}

				msg = "Interupted 2.";

				try {
					Thread.sleep(10L);
				}
				catch (InterruptedException e) {
					continue restart;
				}
			}
		}
	}

	public AudioThread(NativeHelper helper) {
		this.helper = helper;
		this.running = new AtomicBoolean();
		this.running.set(true);
		this.paused = false;
		this.lock = new Object();
		int channelConfig = 12;
		// Minimum buffer for 44100 Hz stereo 16-bit PCM.
		int minSize = AudioTrack.getMinBufferSize(44100, channelConfig, 2);
		// A minimum above the static maxHandles replaces it; otherwise five times the minimum, at
		// least 10000 and at most the old maxHandles, is used: minimum 3528 with maxHandles 32768
		// gives 17640.
		if(minSize > NativeHelper.maxHandles) {
			NativeHelper.maxHandles = minSize;
		}
		else {
			minSize *= 5;
			if(minSize < 10000) {
				minSize = 10000;
			}

			int bufferSize = minSize;
			if(minSize > NativeHelper.maxHandles) {
				minSize = NativeHelper.maxHandles;
				bufferSize = minSize;
			}

			NativeHelper.maxHandles = bufferSize;
		}

		this.buffer = ByteBuffer.allocateDirect(NativeHelper.maxHandles + 10000);
		if(Build.VERSION.SDK_INT >= 21) {
			this.secondBuffer = ByteBuffer.allocateDirect(NativeHelper.maxHandles);
		}
		else {
			this.fallbackBuffer = new byte[NativeHelper.maxHandles];
			this.copyBuffer = new byte[NativeHelper.maxHandles];
		}
	}
}
