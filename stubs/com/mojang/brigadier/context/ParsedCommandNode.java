// Stand-in for brigadier, not the real class.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node the parser passed, with the input range [start, end) it read. */
public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) {}
