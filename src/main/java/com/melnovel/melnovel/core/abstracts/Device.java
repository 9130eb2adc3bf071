/*
 * Abstract base for a connectable device: subclasses supply the model string and both send forms,
 * while this class tracks a communication state and when it changed, each with its previous value.
 * setState stamps updateTime in epoch seconds only when the value changes, moving the old stamp to
 * lastUpdateTime. getPlatform maps the model to a platform handler.
 */
package com.melnovel.melnovel.core.abstracts;

import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.TaskQueue;

import java.util.UUID;

public abstract class Device {

  // Communication state.
  public short state = 0;
  // Device state before change.
  public short lastState = 0;
  public long updateTime = 0;
  public long lastUpdateTime = 0;
  // Default use bluetooth.
  public ProtocolType protocolType = ProtocolType.ble;
  public final TaskQueue taskQueue = new TaskQueue();

  abstract public String getModel();

  abstract public void send(Check check, UUID cmdId, ParmsModel params);

  abstract public void send(byte[] orders, boolean sign);

  public void ioTest() {

  }

  public void setState(short state) {

    if (state != this.state) {
      setUpdateTime(System.currentTimeMillis() / 1000);
    }

    // lastState is overwritten even when the state is unchanged, so setting the same state twice
    // makes lastState equal state.
    lastState = this.state;
    this.state = state;
  }

  public short getState() {
    return state;
  }

  public short getLastState() {
    return lastState;
  }

  public void setUpdateTime(long updateTime) {
    lastUpdateTime = this.updateTime;
    this.updateTime = updateTime;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public Platforms getPlatform() {

    return Platforms.getPlatform(this);
  }

}
