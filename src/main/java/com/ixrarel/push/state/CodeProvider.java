/*
 * Supplies a status code on demand; PushStatus.currentCode reads it through this interface.
 */
package com.ixrarel.push.state;

//状态码提供者
public interface CodeProvider {
    int getCode();
}
