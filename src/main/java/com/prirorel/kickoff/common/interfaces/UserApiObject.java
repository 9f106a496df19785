package com.prirorel.kickoff.common.interfaces;

/**
 * Marks the model classes kept per user: Api files them under "classes/user/".
 */
public interface UserApiObject {
}
