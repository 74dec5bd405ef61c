// Stand-in for brigadier, not the real class.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
