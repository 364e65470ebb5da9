/*
 * The HTML editor's page script: the functions the Java editor calls on require('EditorMain'),
 * working on the content-editable body. A position counts the characters of the body's text nodes
 * in document order; a range ends before its end position.
 */
(function () {
  var modules = {};
  window.require = function (name) {
    return modules[name];
  };

  var spellChecker = null;
  var keyListener = null;

  function body() {
    return document.body;
  }

  function textNodes() {
    var nodes = [];
    var walker = document.createTreeWalker(body(), NodeFilter.SHOW_TEXT, null, false);
    while (walker.nextNode()) {
      nodes.push(walker.currentNode);
    }
    return nodes;
  }

  function textLength() {
    return body().textContent.length;
  }

  function positionOf(node, offset) {
    var range = document.createRange();
    range.setStart(body(), 0);
    range.setEnd(node, offset);
    return range.toString().length;
  }

  function pointAt(position) {
    var nodes = textNodes();
    var start = 0;
    for (var i = 0; i < nodes.length; i++) {
      var length = nodes[i].data.length;
      if (position <= start + length) {
        return { node: nodes[i], offset: position - start };
      }
      start += length;
    }
    return nodes.length ? { node: nodes[nodes.length - 1], offset: nodes[nodes.length - 1].data.length }
        : { node: body(), offset: body().childNodes.length };
  }

  /** Selects the characters from start up to, not including, end. */
  function select(start, end) {
    var from = pointAt(start);
    var to = pointAt(end);
    var range = document.createRange();
    range.setStart(from.node, from.offset);
    range.setEnd(to.node, to.offset);
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(range);
  }

  function currentRange() {
    var selection = window.getSelection();
    return selection.rangeCount ? selection.getRangeAt(0) : null;
  }

  function caretPosition() {
    var range = currentRange();
    return range ? positionOf(range.startContainer, range.startOffset) : textLength();
  }

  function closest(node, test) {
    for (; node && node !== body(); node = node.parentNode) {
      if (node.nodeType === Node.ELEMENT_NODE && test(node)) {
        return node;
      }
    }
    return null;
  }

  function isSection(element) {
    return element.nodeName === 'DIV' && /(^|\s)section(\s|$)/.test(element.className);
  }

  function isMisspelled(element) {
    return element.nodeName === 'SPAN' && element.className === 'misspelled';
  }

  function textType(node) {
    if (closest(node, isSection)) {
      return 'Section';
    }
    if (closest(node, function (element) { return element.nodeName === 'LI'; })) {
      return 'BulletList';
    }
    return 'Paragraph';
  }

  function unwrap(element) {
    var parent = element.parentNode;
    while (element.firstChild) {
      parent.insertBefore(element.firstChild, element);
    }
    parent.removeChild(element);
  }

  function sections() {
    return Array.prototype.slice.call(body().querySelectorAll('div.section'));
  }

  function showWarning(element, message) {
    if (!element) {
      return;
    }
    var warning = document.createElement('div');
    warning.className = 'warning';
    warning.setAttribute('contenteditable', 'false');
    warning.textContent = message;
    var box = element.getBoundingClientRect();
    warning.style.left = (box.left + window.pageXOffset) + 'px';
    warning.style.top = (box.bottom + window.pageYOffset) + 'px';
    document.documentElement.appendChild(warning);
    setTimeout(function () {
      warning.parentNode.removeChild(warning);
    }, 3000);
  }

  /** Runs an edit and returns the range of the characters it put in. */
  function insertAtCaret(command, content) {
    var start = caretPosition();
    document.execCommand(command, false, content);
    return { startIndex: start, endIndex: caretPosition() };
  }

  function keyHandler(eventType) {
    return function (event) {
      if (!keyListener) {
        return;
      }
      var range = currentRange();
      var start = range ? positionOf(range.startContainer, range.startOffset) : 0;
      var end = range ? positionOf(range.endContainer, range.endOffset) : 0;
      var character = eventType === 'press' ? String.fromCharCode(event.charCode)
          : (event.key && event.key.length === 1 ? event.key : '');
      // In the order the EditorKeyEvent takes them: key code, character, selection start and end,
      // alt, ctrl and shift.
      var editorKeyEvent = keyListener.createKeyEvent(event.keyCode, character, start, end, event.altKey,
          event.ctrlKey, event.shiftKey, eventType);
      if (eventType === 'down' && keyListener.keyDown(editorKeyEvent) === false) {
        event.preventDefault();
      } else if (eventType === 'press' && keyListener.keyPress(editorKeyEvent) === false) {
        event.preventDefault();
      } else if (eventType === 'up') {
        keyListener.keyUp(editorKeyEvent);
      }
    };
  }

  modules.EditorMain = {
    setBodyContent: function (html) {
      body().innerHTML = html;
    },

    getHtmlFromBody: function () {
      return '<BODY contenteditable="true">' + body().innerHTML + '</BODY>';
    },

    getEditorTextContent: function () {
      var builder = window.textBuilder;
      var nodes = textNodes();
      var texts = [];
      var previous = null;
      var position = 0;
      for (var i = 0; i < nodes.length; i++) {
        previous = builder.buildText(textType(nodes[i]), position, nodes[i].data, previous, i);
        texts.push(previous);
        position += nodes[i].data.length;
      }
      var selection = null;
      var range = currentRange();
      if (range) {
        var startText = texts[nodes.indexOf(range.startContainer)] || null;
        var endText = texts[nodes.indexOf(range.endContainer)] || null;
        selection = builder.buildSelection(startText, positionOf(range.startContainer, range.startOffset),
            endText, positionOf(range.endContainer, range.endOffset));
      }
      return builder.buildTextContent(texts, selection);
    },

    getCurrentTextType: function () {
      var range = currentRange();
      return range ? textType(range.startContainer) : 'Unknown';
    },

    executeCommand: function (command, value) {
      return document.execCommand(command, false, value);
    },

    queryCommandState: function (command) {
      return document.queryCommandState(command);
    },

    insertTextAtCursor: function (text) {
      document.execCommand('insertText', false, text);
    },

    insertHtmlAtCursor: function (html) {
      return insertAtCaret('insertHTML', html);
    },

    replaceText: function (text, start, end) {
      select(start, end);
      return insertAtCaret('insertText', text);
    },

    replaceHtml: function (html, start, end) {
      select(start, end);
      return insertAtCaret('insertHTML', html);
    },

    deleteText: function (start, end) {
      select(start, end);
      document.execCommand('delete', false, null);
    },

    getSelectedHtml: function () {
      var range = currentRange();
      if (!range) {
        return '';
      }
      var container = document.createElement('div');
      container.appendChild(range.cloneContents());
      return container.innerHTML;
    },

    deleteSelectedText: function () {
      document.execCommand('delete', false, null);
    },

    setCaretPosition: function (position) {
      select(position, position);
    },

    setCaretPositionInNode: function (node, offset) {
      var range = document.createRange();
      range.setStart(node, offset);
      range.collapse(true);
      window.getSelection().removeAllRanges();
      window.getSelection().addRange(range);
    },

    setTextSelectionForRange: function (start, end) {
      select(start, end);
      return true;
    },

    trimSelection: function () {
      var range = currentRange();
      if (!range || range.collapsed) {
        return;
      }
      var text = body().textContent;
      var start = positionOf(range.startContainer, range.startOffset);
      var end = positionOf(range.endContainer, range.endOffset);
      while (start < end && /\s/.test(text.charAt(start))) {
        start++;
      }
      while (end > start && /\s/.test(text.charAt(end - 1))) {
        end--;
      }
      select(start, end);
    },

    isCaretAtEndOfDocument: function () {
      return caretPosition() >= textLength();
    },

    handlePossibleConcatenation: function () {
      body().normalize();
    },

    fixNestedParagraphs: function () {
      var nested = body().querySelectorAll('p p');
      for (var i = nested.length - 1; i >= 0; i--) {
        unwrap(nested[i]);
      }
    },

    printAllBodyNodes: function () {
      var walker = document.createTreeWalker(body(), NodeFilter.SHOW_ALL, null, false);
      while (walker.nextNode()) {
        var node = walker.currentNode;
        console.log(node.nodeName + (node.nodeType === Node.TEXT_NODE ? ' [' + node.data + ']' : ''));
      }
    },

    disableDragAndDropOnSections: function () {
      var all = sections();
      for (var i = 0; i < all.length; i++) {
        all[i].ondragstart = function () { return false; };
        all[i].ondrop = function () { return false; };
      }
    },

    displayWarningNextToSection: function (message, textIndex) {
      var node = textNodes()[textIndex];
      showWarning(node ? closest(node, isSection) : null, message);
    },

    displayWarningNextToCurrentSection: function (message) {
      var range = currentRange();
      showWarning(range ? closest(range.startContainer, isSection) : null, message);
    },

    selectNextSection: function () {
      var caret = caretPosition();
      var all = sections();
      for (var i = 0; i < all.length; i++) {
        var start = positionOf(all[i], 0);
        if (start > caret) {
          select(start, start + all[i].textContent.length);
          return;
        }
      }
    },

    selectPreviousSection: function () {
      var range = currentRange();
      var current = range ? closest(range.startContainer, isSection) : null;
      var caret = current ? positionOf(current, 0) : caretPosition();
      var all = sections();
      for (var i = all.length - 1; i >= 0; i--) {
        var start = positionOf(all[i], 0);
        if (start < caret) {
          select(start, start + all[i].textContent.length);
          return;
        }
      }
    },

    toggleSection: function () {
      var range = currentRange();
      if (!range) {
        return;
      }
      var section = closest(range.startContainer, isSection);
      if (section) {
        var paragraph = document.createElement('p');
        section.parentNode.replaceChild(paragraph, section);
        while (section.firstChild) {
          paragraph.appendChild(section.firstChild);
        }
        return;
      }
      var block = closest(range.startContainer, function (element) { return element.nodeName === 'P'; });
      var newSection = document.createElement('div');
      newSection.className = 'section';
      if (block) {
        block.parentNode.replaceChild(newSection, block);
        while (block.firstChild) {
          newSection.appendChild(block.firstChild);
        }
      } else {
        range.surroundContents(newSection);
      }
    },

    handleEnterPressed: function () {
      return false;
    },

    toggleUnorderedList: function () {
      return document.execCommand('insertUnorderedList', false, null);
    },

    handleBackSpace: function () {
      return false;
    },

    handleDelete: function () {
      return false;
    },

    handleCtrlLeft: function () {
      return false;
    },

    setSpellChecker: function (bridge) {
      spellChecker = bridge;
    },

    checkDocumentSpelling: function () {
      if (!spellChecker || !spellChecker.isSpellCheckingOn()) {
        return;
      }
      var caret = caretPosition();
      this.removeAllSpellCheckTags();
      var nodes = textNodes();
      for (var i = 0; i < nodes.length; i++) {
        if (closest(nodes[i], isSection)) {
          continue;
        }
        var node = nodes[i];
        var words = /[A-Za-z']+/g;
        var match;
        while ((match = words.exec(node.data)) !== null) {
          if (spellChecker.isWordCorrect(match[0])) {
            continue;
          }
          var word = node.splitText(match.index);
          node = word.splitText(match[0].length);
          var mark = document.createElement('span');
          mark.className = 'misspelled';
          word.parentNode.replaceChild(mark, word);
          mark.appendChild(word);
          words.lastIndex = 0;
        }
      }
      select(caret, caret);
    },

    removeAllSpellCheckTags: function () {
      var marks = body().querySelectorAll('span.misspelled');
      for (var i = 0; i < marks.length; i++) {
        unwrap(marks[i]);
      }
      body().normalize();
    },

    removeMisspelledTagInCurrentNode: function () {
      var range = currentRange();
      var mark = range ? closest(range.startContainer, isMisspelled) : null;
      if (!mark) {
        return false;
      }
      var caret = caretPosition();
      unwrap(mark);
      body().normalize();
      select(caret, caret);
      return true;
    },

    setEditorKeyListener: function (listener) {
      if (!keyListener) {
        document.addEventListener('keydown', keyHandler('down'), true);
        document.addEventListener('keypress', keyHandler('press'), true);
        document.addEventListener('keyup', keyHandler('up'), true);
      }
      keyListener = listener;
    }
  };
})();
