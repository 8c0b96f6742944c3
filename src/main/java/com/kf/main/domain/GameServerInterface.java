/*
 * Empty marker interface implemented by GameServer and GameServerGroup, giving them a shared type.
 */
package com.kf.main.domain;

public interface GameServerInterface {
}
