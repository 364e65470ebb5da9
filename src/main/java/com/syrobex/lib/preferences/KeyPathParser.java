/*
 * Builds a tree from slash-separated key paths and answers, for a context path, which child nodes
 * and which keys lie directly under it. The constructor passes each path through createTokenizer
 * into placeKey, which turns every token but the last into a node and stores the last one as a
 * key. nodePaths and keyPaths walk the same tree with findNode and prefix the names they find with
 * the context path. After construction the tree is only read.
 */
package com.syrobex.lib.preferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * All the tricky logic behind finding the keys within a set of skeys.
 * 
 */
public class KeyPathParser
{
  /** A node of the parsed tree: its child nodes by name and the keys stored directly in it. */
  private static class NodeStruct
  {
    /**
     * Child nodes and keys are kept in separate collections, so one name can be both a child node
     * and a key of the same node.
     */
    private final Map<String, NodeStruct> mNodes = new HashMap<String, NodeStruct>();
    private final Set<String> mKeys = new HashSet<String>();
  }
  
  private final NodeStruct mRoot;
  
  public KeyPathParser(final Collection<String> keys)
  {
    mRoot = new NodeStruct();
    for (String keyPath : keys)
    {
      // Every path starts from the root and reuses existing nodes, so shared prefixes end up in
      // one subtree and a duplicate path only re-adds the same key to a set.
      placeKey(createTokenizer(keyPath), mRoot);
    }
  }
  
  /**
   * Consumes one token per level: while more tokens follow, the token names a child node, created
   * on first use; the final token is stored as a key of the node reached.
   */
  private void placeKey(KeyPathParserTokenList tokens, NodeStruct node)
  {
    final String currentToken = tokens.nextToken();
    if (tokens.hasMoreTokens())
    {
      if (!node.mNodes.containsKey(currentToken))
      {
        node.mNodes.put(currentToken, new NodeStruct());
      }
      placeKey(tokens, node.mNodes.get(currentToken));
    }
    else
    {
      node.mKeys.add(currentToken);
    }
  }
  
  /**
   * An unknown context path yields an empty array, and the order of the result follows HashMap
   * iteration, so it is unspecified.
   */
  public String[] nodePaths(final String contextKey)
  {
    final NodeStruct node = findNode(mRoot, createTokenizer(contextKey));
    if (node == null)
    {
      return new String[] {};
    }
    return prependNodePath(contextKey, node.mNodes.keySet());
  }
  
  /**
   * Same lookup as nodePaths, but it reports the keys stored directly in the node, and their order
   * follows HashSet iteration.
   */
  public KeyPath[] keyPaths(final String contextKey)
  {
    final NodeStruct node = findNode(mRoot, createTokenizer(contextKey));
    if (node == null)
    {
      return new KeyPath[] {};
    }
    return KeyPath.convertToKeyPaths(prependNodePath(contextKey, node.mKeys));
  }
  
  private static String[] prependNodePath(final String contextKey, final Set<String> nodes)
  {
    final String[] fullPaths = new String[nodes.size()];
    
    int counter = 0;
    for (String name : nodes)
    {
      fullPaths[counter++] = KeyPathParserUtils.appendNameToPath(contextKey, name);
    }
    return fullPaths;
  }
  
  private static KeyPathParserTokenList createTokenizer(final String str)
  {
    // splitPreserveAllTokens keeps empty tokens, so "/a/b/" becomes ["", "a", "b", ""]; findNode
    // treats the empty entry left by a trailing slash as the end of the path.
    final KeyPathParserTokenList tokenList =  new KeyPathParserTokenList(StringUtils.splitPreserveAllTokens(str, '/'));
    // prime the tokenizer
    tokenList.nextToken();
    return tokenList;
  }
  
  /**
   * Descends one child per token and stops at the current node when tokens run out or an empty
   * token appears. It returns null as soon as a name has no child, and both public lookups turn
   * that null into an empty array.
   */
  private NodeStruct findNode(final NodeStruct node, final KeyPathParserTokenList tokens)
  {
    if (!tokens.hasMoreTokens())
    {
      return node;
    }
    final String token = tokens.nextToken();
    
    // an empty token (trailing slash) ends the search at the current node
    if (token.length() == 0)
    {
      return node;
    }
    final NodeStruct childNode = node.mNodes.get(token);
    if (childNode == null)
    {
      return null;
    }
    return findNode(childNode, tokens);
  }
}
